import java.util.Hashtable;

/** The roster's property table: the caller puts the values under the PropertyKeys keys. */
public class PropertyTable extends Hashtable {
}
