package com.alsator.p865.valueObjects;

/**
 * The wizard step shown while storage access is refused; its next command opens the app's system settings.
 */
public class ContainerWizardStorageDenied extends ContainerWizardBase {
    public ContainerWizardStorageDenied() {
    }
}
