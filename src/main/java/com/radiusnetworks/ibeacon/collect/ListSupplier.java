/*
 * Declares a one-method contract for objects that supply a list.
 */
package com.radiusnetworks.ibeacon.collect;

import java.util.List;

public interface ListSupplier {

    /**
     * The raw List type returns elements as Object, so callers must cast them.
     */
    List getItems();

}
