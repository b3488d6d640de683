/*
 * Empty abstract base type; its protected constructor allows creation only through subclasses.
 */
package unnamed;

public abstract class Widget {

    protected Widget() {
    }
}
