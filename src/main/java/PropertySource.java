/** Where a PropertyTable came from; PlayerRegistry takes it but reads nothing from it. */
public class PropertySource {
}
