package com.alsator.p865.valueObjects;

/**
 * The own user's messages.
 */
public class ContainerInbox extends ContainerMessages {
    public ContainerInbox() {
    }
}
