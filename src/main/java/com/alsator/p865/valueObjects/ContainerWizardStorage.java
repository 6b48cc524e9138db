package com.alsator.p865.valueObjects;

/**
 * The wizard step that asks for storage access.
 */
public class ContainerWizardStorage extends ContainerWizardBase {
    public ContainerWizardStorage() {
    }
}
