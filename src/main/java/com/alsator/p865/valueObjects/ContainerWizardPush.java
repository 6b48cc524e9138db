package com.alsator.p865.valueObjects;

/**
 * The wizard step about push messages.
 */
public class ContainerWizardPush extends ContainerWizardBase {
    public ContainerWizardPush() {
    }
}
