/*
 * A notifications list that inherits ContainerMessages' draft text, image and submit command
 * unchanged.
 */
package com.alsator.p865.valueObjects;

/**
 * The project's notifications.
 */
public class ContainerNotifications extends ContainerMessages {
    public ContainerNotifications() {
    }
}
