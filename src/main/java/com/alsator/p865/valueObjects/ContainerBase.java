/*
 * Base value object for content containers. On top of the inherited ContentContainer it adds
 * property-name keys, counters and flags that report their changes, a permission map created on
 * first use, a bank of ICommand slots, and accessors over the inherited property store. The
 * counter and flag setters compare the new value with the stored one and call the inherited notify
 * only when they differ; most of them pass the key with the old and new values. The command slots,
 * the user and the integer preview colour are plain fields that send no notification. The string
 * accessors go through readProperty and setProperty, using either a key constant from this class
 * or a literal key.
 */
package com.alsator.p865.valueObjects;

import com.content.ContentContainer;
import com.alsator.p865.commands.ICommand;

import java.util.HashMap;

public class ContainerBase extends ContentContainer {
    /**
     * Keys passed to notify and to readProperty or setProperty. The string text is what gets
     * matched, not the constant name: PropertyFilePathIcon, for example, is the text
     * "IconFileHash". Renaming a constant keeps lookups working, but editing its text changes
     * which entry is read.
     */
    public static final String PropertyLikesIsLiked = "likesIsLiked";
    public static final String PropertyLikesCount = "likesCount";
    public static final String PropertySharesCount = "sharesCount";
    public static final String PropertyCommentsCount = "commentsCount";
    public static final String PropertyIsLoading = "isLoading";
    public static final String PropertyBadgeCount = "badgeCount";
    public static final String PropertyFilePathIcon = "IconFileHash";
    public static final String PropertyPreviewColor = "PreviewColor";
    public static final String PropertyPreviewSubtitle = "PreviewSubtitle";
    public static final String PropertyFilePathPreviewImage = "PreviewFileHash";
    public static final String PropertyPermissions = "permissions";
    public static final String PropertyNotificationsUnread = "notificationsUnread";
    public static final String PropertyMessagesUnread = "messagesUnread";

    /**
     * The int and boolean fields start at 0 or false. For those with notifying setters, a first
     * set to 0 or false counts as no change and sends nothing.
     */
    private int _badgeCount;
    private int _colorPreview;
    private int _commentsCount;
    private int _likesCount;
    private boolean _likesIsLiked;
    private boolean _isLoading;
    /**
     * Null until the first permissionSet call; permissionGet treats a null map the same as a
     * missing key.
     */
    private HashMap<String, Boolean> _permissions;

    /**
     * Returns false when the map does not exist yet, the key is absent, or the stored entry is
     * null; otherwise it returns the stored flag. For example, after permissionSet("edit", true),
     * permissionGet("edit") is true and permissionGet("delete") is false. The null check on get
     * keeps a null Boolean from being unboxed into the boolean return value.
     */
    public boolean permissionGet(String key) {
        Boolean result = false;

        if ((_permissions != null) && _permissions.containsKey(key) && (_permissions.get(key)!=null)) {
            result = _permissions.get(key);
        }
        return result;
    }

    /**
     * Creates the map on first use, then stores the flag under the key, replacing any earlier
     * value. Unlike the counter setters, it calls notify with the permissions key on every call,
     * even when the flag is unchanged, and passes no old or new value.
     */
    public void permissionSet(String key, boolean value) {
        if ( _permissions == null) {
            _permissions = new HashMap<>();
        }

        if ( _permissions.containsKey(key) ) {
            _permissions.remove(key);
        }

        _permissions.put(key, value);
        this.notify(ContainerBase.PropertyPermissions);
    }

    /**
     * Every command slot from here down to _commandRegister is a plain reference. Each starts
     * null, and its setter neither compares nor notifies, so a read before the matching set
     * returns null.
     */
    private ICommand _commandBack;
    public ICommand getCommandBack() {
        return _commandBack;
    }
    public void setCommandBack(ICommand commandBack) {
        _commandBack = commandBack;
    }

    private ICommand _commandHome;
    public ICommand getCommandHome() {
        return _commandHome;
    }
    public void setCommandHome(ICommand commandHome) {
        _commandHome = commandHome;
    }

    private ICommand _commandSelect;
    public ICommand getCommandSelect() {
        return _commandSelect;
    }
    public void setCommandSelect(ICommand commandSelect) {
        _commandSelect = commandSelect;
    }

    private ICommand _commandLoad;
    public ICommand getCommandLoad() {
        return _commandLoad;
    }
    public void setCommandLoad(ICommand commandLoad) {
        _commandLoad = commandLoad;
    }

    private ICommand _commandUnload;
    public ICommand getCommandUnload() {
        return _commandUnload;
    }
    public void setCommandUnload(ICommand commandUnload) {
        _commandUnload = commandUnload;
    }

    private ICommand _commandDialog;
    public ICommand getCommandDialog() {
        return _commandDialog;
    }
    public void setCommandDialog(ICommand commandDialog) {
        _commandDialog = commandDialog;
    }

    private ICommand _commandLike;
    public ICommand getCommandLike() {
        return _commandLike;
    }
    public void setCommandLike(ICommand commandLike) {
        _commandLike = commandLike;
    }

    private ICommand _commandComment;
    public ICommand getCommandComment() {
        return _commandComment;
    }
    public void setCommandComment(ICommand commandComment) {
        _commandComment = commandComment;
    }

    private ICommand _commandReply;
    public ICommand getCommandReply() {
        return _commandReply;
    }
    public void setCommandReply(ICommand commandReply) {
        _commandReply = commandReply;
    }

    private ICommand _commandAction;
    public ICommand getCommandAction() {
        return _commandAction;
    }
    public void setCommandAction(ICommand commandAction) {
        this._commandAction = commandAction;
    }

    private ICommand _commandShare;
    public ICommand getCommandShare() {
        return _commandShare;
    }
    public void setCommandShare(ICommand commandShare) {
        this._commandShare = commandShare;
    }

    private ICommand _commandFeed;
    public ICommand getCommandFeed() {
        return _commandFeed;
    }
    public void setCommandFeed(ICommand commandFeed) {
        this._commandFeed = commandFeed;
    }

    private ICommand _commandProfile;
    public ICommand getCommandProfile() {
        return _commandProfile;
    }
    public void setCommandProfile(ICommand commandProfile) {
        this._commandProfile = commandProfile;
    }

    private ICommand _commandInbox;
    public ICommand getCommandInbox() {
        return _commandInbox;
    }
    public void setCommandInbox(ICommand commandInbox) {
        this._commandInbox = commandInbox;
    }

    private ICommand _commandPost;
    public ICommand getCommandPost() {
        return _commandPost;
    }
    public void setCommandPost(ICommand commandPost) {
        this._commandPost = commandPost;
    }

    private ICommand _commandStartChat;
    public ICommand getCommandStartChat() {
        return _commandStartChat;
    }
    public void setCommandStartChat(ICommand commandStartChat) {
        this._commandStartChat = commandStartChat;
    }

    private ICommand _commandPolling;
    public ICommand getCommandPolling() {
        return _commandPolling;
    }
    public void setCommandPolling(ICommand commandPolling) {
        this._commandPolling = commandPolling;
    }

    private ICommand _commandQAndA;
    public ICommand getCommandQAndA() {
        return _commandQAndA;
    }
    public void setCommandQAndA(ICommand commandQAndA) {
        this._commandQAndA = commandQAndA;
    }

    private ICommand _commandMoments;
    public ICommand getCommandMoments() {
        return _commandMoments;
    }
    public void setCommandMoments(ICommand commandMoments) {
        this._commandMoments = commandMoments;
    }

    private ICommand _commandScan;
    public ICommand getCommandScan() {
        return _commandScan;
    }
    public void setCommandScan(ICommand commandScan) {
        this._commandScan = commandScan;
    }

    private ICommand _commandFAQ;
    public ICommand getCommandFAQ() {
        return _commandFAQ;
    }
    public void setCommandFAQ(ICommand commandFAQ) {
        this._commandFAQ = commandFAQ;
    }

    private ICommand _commandSurvey;
    public ICommand getCommandSurvey() {
        return _commandSurvey;
    }
    public void setCommandSurvey(ICommand commandSurvey) {
        this._commandSurvey = commandSurvey;
    }

    private ICommand _commandNotifications;
    public ICommand getCommandNotifications() {
        return _commandNotifications;
    }
    public void setCommandNotifications(ICommand commandNotifications) {
        this._commandNotifications = commandNotifications;
    }

    private ICommand _commandPermission;
    public ICommand getCommandPermission() {
        return _commandPermission;
    }
    public void setCommandPermission(ICommand commandPermission) {
        this._commandPermission = commandPermission;
    }

    private ICommand _commandRegister;
    public ICommand getCommandRegister() {
        return _commandRegister;
    }
    public void setCommandRegister(ICommand commandRegister) {
        this._commandRegister = commandRegister;
    }

    /**
     * Login container of the current user; a plain reference with no notification on change.
     */
    private ContainerLogin _user;
    public ContainerLogin getUser() {
        return this._user;
    }
    public void setUser(ContainerLogin value) {
        this._user = value;
    }

    /**
     * Integer preview colour kept in its own field. It is independent of getColorPreviewString,
     * which reads the PreviewColor entry of the property store, so setting one does not update the
     * other.
     */
    public int getColorPreview() {
        return _colorPreview;
    }
    public void setColorPreview(int value) {
        this._colorPreview = value;
    }

    /**
     * No field backs the subtitle; the getter and setter both go through the property store under
     * the PreviewSubtitle key.
     */
    public String getPreviewSubtitle() {
        return this.readProperty(ContainerBase.PropertyPreviewSubtitle);
    }
    public void setPreviewSubtitle(String value) {
        this.setProperty(ContainerBase.PropertyPreviewSubtitle, value);
    }

    /**
     * Uses the literal key PreviewNotes, which has no constant in this class, so the getter and
     * setter must keep exactly the same text.
     */
    public String getPreviewNotes() {
        return this.readProperty("PreviewNotes");
    }

    public void setPreviewNotes(String value) {
        this.setProperty("PreviewNotes", value);
    }

    public String getColorPreviewString() {
        return this.readProperty(ContainerBase.PropertyPreviewColor);
    }

    /**
     * Read-only views of property-store entries under the constants' text, so getFilePathIcon
     * reads "IconFileHash". This class has no matching setters, so these values come only from
     * whatever filled the store.
     */
    public String getFilePathIcon() {
        return this.readProperty(ContainerBase.PropertyFilePathIcon);
    }

    public String getFilePathPreviewImage() {
        return this.readProperty(ContainerBase.PropertyFilePathPreviewImage);
    }

    public String getLinkName() {
        return this.readProperty("LinkName");
    }

    public boolean getLikesIsLiked() {
        return this._likesIsLiked;
    }
    /**
     * Notifies with the key, old value and new value only on a real change. Going from false to
     * true sends (likesIsLiked, false, true); setting true again sends nothing.
     */
    public void setLikesIsLiked(boolean value) {
        if (value != this._likesIsLiked) {
            boolean valueOld = _likesIsLiked;
            this._likesIsLiked = value;
            this.notify(ContainerBase.PropertyLikesIsLiked, valueOld, value);
        }
    }

    public int getLikesCount() {
        return this._likesCount;
    }
    /**
     * Same change-only rule: going from 4 to 5 sends (likesCount, 4, 5), and setting 5 again is
     * ignored. There is no range check, so a negative count is stored as given.
     */
    public void setLikesCount(int value) {
        if (value != _likesCount) {
            int valueOld = _likesCount;
            this._likesCount = value;
            this.notify(ContainerBase.PropertyLikesCount, valueOld, value);
        }
    }

    private int _sharesCount;
    public int getSharesCount() {
        return this._sharesCount;
    }
    /**
     * Works like setLikesCount, but for the shares counter and its sharesCount key.
     */
    public void setSharesCount(int value) {
        if (value != _sharesCount) {
            int valueOld = _sharesCount;
            this._sharesCount = value;
            this.notify(ContainerBase.PropertySharesCount, valueOld, value);
        }
    }

    public int getCommentsCount() {
        return _commentsCount;
    }
    public void setCommentsCount(int value) {
        if (value != this._commentsCount) {
            int valueOld = _commentsCount;
            this._commentsCount = value;
            this.notify(ContainerBase.PropertyCommentsCount, valueOld, value);
        }
    }

    public boolean getIsLoading() {
        return _isLoading;
    }
    public void setIsLoading(boolean value) {
        if (value != this._isLoading) {
            boolean valueOld = _isLoading;
            this._isLoading = value;
            this.notify(ContainerBase.PropertyIsLoading, valueOld, value);
        }
    }

    public int getBadgeCount() {
        return this._badgeCount;
    }
    /**
     * Reads the old value before the comparison, which gives the same result as the other counter
     * setters: a notification only when the value differs.
     */
    public void setBadgeCount(int value) {
        int valueOld = this._badgeCount;

        if (value != valueOld) {
            this._badgeCount = value;
            this.notify(ContainerBase.PropertyBadgeCount, valueOld, value);
        }
    }

    /**
     * Sharing text and categories are raw strings under literal keys. getCategoriesString returns
     * the stored text unparsed.
     */
    public String getSharingTextTwitter() {
        return this.readProperty("SharingTextTwitter");
    }

    public void setSharingTextTwitter(String value) {
        this.setProperty("SharingTextTwitter", value);
    }

    public String getCategoriesString() {
        return this.readProperty("Categories");
    }

    private int _notificationsUnread;
    public int getNotificationsUnread() {
        return _notificationsUnread;
    }
    public void setNotificationsUnread( int value ) {
        // These unread counters still notify only on a change, but unlike the like and comment
        // counters they pass the key alone, without the old and new values.
        if ( value != _notificationsUnread ) {
            _notificationsUnread = value;
            this.notify(PropertyNotificationsUnread);
        }
    }

    private int _messagesUnread;
    public int getMessagesUnread() {
        return _messagesUnread;
    }
    public void setMessagesUnread( int value ) {
        if ( value != _messagesUnread ) {
            _messagesUnread = value;
            this.notify(PropertyMessagesUnread);
        }
    }

    /**
     * True only when the stored text is exactly "1"; "true", "01", " 1" or a missing entry all
     * give false. A null from readProperty gives false, because "1".equals(null) is false.
     */
    public boolean isSendButtonVisible() {
        return "1".equals(this.readProperty("IsSendButtonVisible"));
    }
}
