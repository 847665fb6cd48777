/*
 * A mutable, unsynchronized box that holds one value of type T, which is null until it is set.
 */
package in.ubee.private_;

public class ValueHolder<T> {

    private T value;

    public ValueHolder() { }

    public ValueHolder(T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    public void setValue(T value) {
        this.value = value;
    }

}
