package com.alsator.p865.valueObjects;

/**
 * The wizard step about Bluetooth beacons.
 */
public class ContainerWizardBluetooth extends ContainerWizardBase {
    public ContainerWizardBluetooth() {
    }
}
