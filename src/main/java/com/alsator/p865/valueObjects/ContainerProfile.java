/*
 * Editable user profile on top of ContainerUser, holding save, photo import, photo removal and
 * logout commands plus the photo file. The photo file is the only member here that notifies.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.io.File;

public class ContainerProfile extends ContainerUser {
    // region constants

    public static final String PropertyPhotoImage = "PhotoImage";

    // endregion

    // region fields

    private ICommand _commandSave;
    /**
     * The command slots start null and are set without notification.
     */
    private ICommand _commandPhotoImport;
    private ICommand _commandPhotoRemove;
    private ICommand _commandLogout;
    private File _photoImage;

    // endregion

    // region properties

    public ICommand getCommandSave() {
        return _commandSave;
    }
    public void setCommandSave(ICommand value) {
        _commandSave = value;
    }

    public ICommand getCommandPhotoImport() {
        return _commandPhotoImport;
    }
    public void setCommandPhotoImport(ICommand value) {
        _commandPhotoImport = value;
    }

    public ICommand getCommandPhotoRemove() {
        return _commandPhotoRemove;
    }
    public void setCommandPhotoRemove(ICommand value) {
        _commandPhotoRemove = value;
    }

    public ICommand getCommandLogout() {
        return _commandLogout;
    }
    public void setCommandLogout(ICommand value) {
        _commandLogout = value;
    }

    public File getPhotoImage() {
        return _photoImage;
    }
    public void setPhotoImage( File value ) {
        // Compares references. A new File object for the same path counts as a change and notifies
        // PhotoImage, clearing a photo with null notifies too, and null to null does nothing.
        if ( value != _photoImage ) {
            _photoImage = value;
            this.notify(PropertyPhotoImage);
        }
    }

    // endregion
}
