package com.alsator.p865.valueObjects;

/**
 * The messages between the own user and one other user.
 */
public class ContainerChat extends ContainerMessages {
    // region constructors

    public ContainerChat() {
    }

    // endregion

    // region properties

    private ContainerUser _userChat;
    /**
     * The other user of the chat.
     */
    public ContainerUser getUserChat() {
        return _userChat;
    }
    public void setUserChat(ContainerUser value) {
        _userChat = value;
    }

    // endregion
}
