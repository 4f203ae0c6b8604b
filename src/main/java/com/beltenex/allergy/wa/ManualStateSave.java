/*
 * Contract for saving a Bundle under a class name and loading it back by that same name.
 */
package com.beltenex.allergy.wa;

import android.os.Bundle;

public interface ManualStateSave {
    void manualStateSaveState(String className, Bundle bundle);
    Bundle manualStateLoadSaveState(String className);
}
