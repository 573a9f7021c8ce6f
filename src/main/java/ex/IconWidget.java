package ex;

/** A sprite frame as a widget, as big as the frame it was made with. */
public final class IconWidget extends SpriteWidget {

    public IconWidget(gullBilledTern sprite, int frame) {
        this.sprite = sprite;
        this.frame = frame;
        init();
    }

    public void init() {
        // With no sprite the widget is 0 by 0. Otherwise it is the size of the frame it holds.
        bounds.width = sprite == null ? 0 : sprite.frameWidth(frame);
        bounds.height = sprite == null ? 0 : sprite.frameHeight(frame);
    }
}
