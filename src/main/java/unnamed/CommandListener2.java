package unnamed;

/**
 * ActionListener under the other name some screens implement.
 */
public interface CommandListener2 extends ActionListener {
}
