package pay.base.store;

import java.io.Serializable;

/**
 * A request kept in the PayContext under its key while a pay flow runs.
 */
public interface ContextEntry extends Serializable {
}
