package com.alsator.p865.valueObjects;

/**
 * The wizard step listing the user's projects, as children, to pick one.
 */
public class ContainerWizardProjects extends ContainerFolder {
    public ContainerWizardProjects() {
    }
}
