/*
 * Holds what sharing a moment needs: a save command and the image file, both plain references with
 * no change notification.
 */
package com.alsator.p865.valueObjects;

import com.alsator.p865.commands.ICommand;

import java.io.File;

public class ContainerMomentsShare extends ContainerBase {
    // region constructors

    public ContainerMomentsShare()
    {
    }

    // endregion

    // region properties

    private ICommand _commandSave;
    public ICommand getCommandSave() {
        return _commandSave;
    }
    public void setCommandSave(ICommand value) {
        _commandSave = value;
    }

    /**
     * Null until setImage is called; nothing here checks that the file exists.
     */
    private File _image;
    public File getImage() {
        return _image;
    }
    public void setImage(File value) {
        _image = value;
    }

    // endregion
}
