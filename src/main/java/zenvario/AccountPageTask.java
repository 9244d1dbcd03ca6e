/*
 * Subclass of BaseHttpManager that only passes its int argument to the superclass constructor.
 */
package zenvario;

import net.jalvovia.BaseHttpManager;

public final class AccountPageTask extends BaseHttpManager {

    public AccountPageTask(int i) {
        super(i);
    }
}
