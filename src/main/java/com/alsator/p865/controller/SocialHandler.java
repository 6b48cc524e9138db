/*
 * Handles sharing of containers and keeps a share count per identifier. Every loaded container
 * gets a share command. Executing it logs a request action, increments the local count in the
 * Shares table, refreshes visible containers with that identifier, and opens a system chooser with
 * text, a link or a file copied to the cache directory. A change of the authentication flag, and
 * app resume after 500 ms, queue a RequestShares unless one is already in the request list. When
 * it completes successfully, the table is replaced with the returned counts and matching visible
 * containers are refreshed. The constructor's listener registrations on the user and the
 * completed-requests collection stay active until dispose is called.
 */
package com.alsator.p865.controller;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.text.Html;

import com.alsator.p865.R;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerMessage;
import com.alsator.p865.valueObjects.ContainerMomentsShare;
import com.alsator.p865.valueObjects.ContainerPDF;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.valueObjects.ContainerTimelineBase;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestShares;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FilenameUtils;

public class SocialHandler extends BaseHandler
{
    public SocialHandler()
    {
        _model.getUser().addPropertyChangeListener(this);
        _model.getCompletedRequests().addListener(this);
    }

    @Override
    public void dispose()
    {
        // Removes the registrations made in the constructor before the base class disposes.
        _model.getUser().removePropertyChangeListener(this);
        _model.getCompletedRequests().removeListener(this);
        super.dispose();
    }

    /**
     * Collects up to three things by container type: a text, a URL and a file. It then builds an
     * ACTION_SEND intent from them. A container type not listed below contributes nothing, but it
     * is still logged and counted.
     */
    private void shareContainer(ContainerBase container)
    {
        String stringShareText = null;
        String stringShareUrl = null;
        File fileShare = null;
        String fileExtension = null;

        // Log the share
        _model.getUser().getCommandAction().execute(new RequestAction(1003, container.getIdentifier(), null));
        // The share is counted before anything is collected, so it is recorded even when the copy
        // below fails and no chooser opens.
        saveShare(container.getIdentifier());

        // Collect the text, link or file to share for the container
        if (container instanceof ContainerMomentsShare)
        {
            ContainerMomentsShare containerMomentsShare = (ContainerMomentsShare)container;
            // Moments shares contribute their image file plus the Twitter sharing text when one is
            // set.
            fileShare = containerMomentsShare.getImage();
            if (container.getSharingTextTwitter() != null)
            {
                stringShareText = container.getSharingTextTwitter();
            }
        } else if (container instanceof ContainerSpeaker || container instanceof ContainerSession)
        {
            if (container.getSharingTextTwitter() != null)
            {
                stringShareText = container.getSharingTextTwitter();
            }
        } else if (container instanceof ContainerWebsite)
        {
            ContainerWebsite containerWebsite = (ContainerWebsite)container;
            if (containerWebsite.getPath() != null)
            {
                stringShareUrl = containerWebsite.getPath();
            }
        } else if (container instanceof ContainerPDF)
        {
            ContainerPDF containerPDF = (ContainerPDF)container;
            if (containerPDF.getFilePathPDF() != null)
            {
                // The extension is fixed to pdf rather than taken from the file name, so the
                // cached copy always gets a .pdf suffix and the PDF MIME type.
                fileExtension = "pdf";
                fileShare = new File(containerPDF.getFilePathPDF());
            }
        } else if (container instanceof ContainerTimelineBase)
        {
            if (container instanceof ContainerMessage)
            {
                ContainerMessage containerMessage = (ContainerMessage)container;
                stringShareText = containerMessage.getMessage().getText();

                if (containerMessage.getMessage().getResource() != null)
                {
                    // The resource hash is used as the file path; if no file exists there, the
                    // file branch below is skipped.
                    fileShare = new File(containerMessage.getMessage().getResource().getHash());
                }
                if (containerMessage.getMessage().getData() != null)
                {
                    // The link is the value stored under key "1" in the message data map.
                    stringShareUrl = (String)containerMessage.getMessage().getData().get("1");
                }
            } else
            {
                stringShareText = ((ContainerTimelineBase)container).getTimelineText();
            }

            // Appends the Twitter sharing text after a space. For example, text "Hello" and
            // sharing text "#x" give "Hello #x", while null or empty text gives just "#x".
            if (container.getSharingTextTwitter() != null)
            {
                if (stringShareText != null && stringShareText.length() != 0)
                {
                    stringShareText += " ";
                } else
                {
                    stringShareText = "";
                }
                stringShareText += container.getSharingTextTwitter();
            }
            if (stringShareText != null)
            {
                // Html.fromHtml turns markup into plain text, stripping tags and decoding
                // entities; this only happens for timeline items.
                stringShareText = Html.fromHtml(stringShareText).toString();
            }
        }
        Intent sharingIntent = new Intent();
        sharingIntent.setAction(Intent.ACTION_SEND);
        // A file takes priority over a URL, and a file is used only if it exists on disk.
        if (fileShare != null && fileShare.exists())
        {
            if (fileExtension == null)
            {
                // FilenameUtils.getExtension returns an empty string when the name has no
                // extension, and the next check turns that into jpg.
                fileExtension = FilenameUtils.getExtension(fileShare.getName());
            }
            if (fileExtension == null || fileExtension.length() == 0)
            {
                fileExtension = "jpg";
            }
            // The extension is appended to the full original name: "abc" becomes "abc.jpg" and
            // "photo.png" becomes "photo.png.png". Extensions other than pdf, jpg and jpeg leave
            // the intent type unset.
            File temp = new File(Globals.directoryCache(), fileShare.getName() + "." + fileExtension);
            Globals.copy(fileShare, temp);
            if (!temp.exists())
            {
                // If the copy produced no file, the method returns without opening a chooser.
                return;
            }
            switch (fileExtension.toLowerCase())
            {
                case "pdf":
                    sharingIntent.setType("application/pdf");
                    break;
                case "jpg":
                case "jpeg":
                    sharingIntent.setType("image/jpeg");
                    break;
            }
            // The cached copy is exposed through a FileProvider whose authority is the package
            // name plus ".provider"; the read-permission flag lets the receiving app open the URI.
            Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext().getPackageName() + ".provider", temp);
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else if (stringShareUrl != null)
        {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, stringShareUrl);
            sharingIntent.setType("text/plain");
        }

        // Text is only added when no URL already occupies EXTRA_TEXT, so a link wins over text.
        // Alongside a file, the text is added and the type becomes text/plain.
        if (stringShareText != null && sharingIntent.getStringExtra(Intent.EXTRA_TEXT) == null)
        {
            sharingIntent.putExtra(Intent.EXTRA_TEXT, stringShareText);
            sharingIntent.setType("text/plain");
        }
        getContext().startActivity(Intent.createChooser(sharingIntent, getContext().getResources().getText(R.string.ContainerShareChooserText)));
    }

    /**
     * Returns a text/plain intent aimed at the first resolved activity whose package name starts
     * with one of the given prefixes. Prefixes are tried in argument order, and the result is null
     * when none match.
     */
    private Intent getFirstIntentForAppIdentifiers(String... appIdentifiers)
    {
        // Generate a "dummy" intent
        Intent intent = new Intent();
        intent.setType("text/plain");

        PackageManager packageManager = getContext().getPackageManager();
        List<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        // Go through all registered intents
        for (String appIdentifier : appIdentifiers)
        {
            for (ResolveInfo resolveInfo : queryIntentActivities)
            {
                String packageName = resolveInfo.activityInfo.packageName;
                if (packageName != null && packageName.startsWith(appIdentifier))
                {
                    intent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    return intent;
                }
            }
        }
        return null;
    }

    /**
     * Reads the existing row, increments its count and saves it back under the same where clause;
     * a missing row starts at 0, so the first share stores 1. The identifier is escaped with
     * sqlEscapeString before it goes into the where clause.
     */
    private void saveShare(String identifier)
    {
        if (identifier == null)
            return;
        ContentValues resultShare;
        String where = "targetIdentifier=" + DatabaseUtils.sqlEscapeString(identifier);
        ArrayList<ContentValues> results = _database.select("Shares", where);
        if (results != null && results.size() > 0)
        {
            resultShare = results.get(0);
        } else
        {
            resultShare = new ContentValues();
            resultShare.put("targetIdentifier", identifier);
            resultShare.put("count", 0);
        }
        int shareCount = resultShare.getAsInteger("count");
        shareCount++;
        resultShare.put("count", shareCount);
        _database.save("Shares", resultShare, where);

        // Refreshes every visible container with this identifier so their shown counts match the
        // stored value.
        for (ContainerBase container : getVisibleContainersWithIdentifier(identifier))
        {
            updateContainer(container);
        }
    }

    private void updateContainer(ContainerBase container)
    {
        if (container.getIdentifier() == null)
            return;
        // Copies the stored count into the container; when no row exists, the container's count is
        // left as it was.
        ArrayList<ContentValues> resultShares = _database.select("Shares", "targetIdentifier=" + DatabaseUtils.sqlEscapeString(container.getIdentifier()), new String[]{"count"});
        if (resultShares != null && resultShares.size() > 0)
        {
            container.setSharesCount(resultShares.get(0).getAsInteger("count"));
        }
    }

    private void synchronize()
    {
        // Does nothing for an unauthenticated user, and returns without queuing when a
        // RequestShares is already in the request list.
        if (!_model.getUser().getIsAuthenticated())
            return;
        for (Object request : _model.getRequests())
        {
            if (request instanceof RequestShares)
                return;
        }
        _model.getRequests().add(new RequestShares());
    }

    // -------------------------------------------------------------------------------------------------------------
    // BaseHandler
    @Override
    public void loadContainer(ContainerBase container)
    {
        super.loadContainer(container);
        // Every container gets a share command and its locally stored count as soon as it loads.
        container.setCommandShare(new RelayCommand(container, this));
        updateContainer(container);
    }

    @Override
    public void unloadContainer(ContainerBase container)
    {
        super.unloadContainer(container);
        commandDispose(container.getCommandShare());
    }

    @Override
    public void applicationDidResume()
    {
        super.applicationDidResume();
        // Synchronization runs 500 ms after resume, on the Looper of the thread that called this
        // method.
        new Handler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                syncTimerEllapsed();
            }
        }, 500);
    }

    private void syncTimerEllapsed()
    {
        synchronize();
    }

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
    {
        // Commands handled here are cast to ContainerBase, so each must be bound to one.
        ContainerBase container = (ContainerBase)command.getObject();
        if (command == container.getCommandShare())
        {
            // The container on top of the opened stack is shareable only if: a PDF has an existing
            // file, a website has a path, a moments share has an image, or a speaker or session
            // has Twitter text. Any other top container, including a message opened directly, is
            // not shareable.
            if (_model.getOpenedContainers().peek() == container)
            {
                if (container instanceof ContainerPDF)
                {
                    ContainerPDF containerPDF = (ContainerPDF)container;
                    return containerPDF.getFilePathPDF() != null && new File(containerPDF.getFilePathPDF()).exists();
                } else if (container instanceof ContainerWebsite)
                {
                    ContainerWebsite containerWebsite = (ContainerWebsite)container;
                    return containerWebsite.getPath() != null;
                } else if (container instanceof ContainerMomentsShare)
                {
                    ContainerMomentsShare containerMomentsShare = (ContainerMomentsShare)container;
                    return containerMomentsShare.getImage() != null;
                } else if (container instanceof ContainerSpeaker || container instanceof ContainerSession)
                {
                    return container.getSharingTextTwitter() != null;
                }
            } else if (_model.getOpenedContainers().peek() instanceof ContainerTimeline)
            {
                // Messages can be shared from the timeline
                if (container instanceof ContainerMessage)
                {
                    // Messages are shareable while a timeline is on top, whatever their content.
                    return true;
                }
            }
            return false;
        }
        return super.relayCommandCanExecute(command, parameter);
    }

    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter)
    {
        ContainerBase container = (ContainerBase)command.getObject();
        // Unlike relayCommandCanExecute, this override does not call the base class.
        if (command == container.getCommandShare())
        {
            shareContainer(container);
        }
    }

    // -------------------------------------------------------------------------------------------------------------
    // ObservableCollection
    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
    {
        super.observableCollectionDidAddObject(collection, object);

        if (collection == _model.getCompletedRequests())
        {
            if (object instanceof RequestShares)
            {
                // Completed shares requests are removed from the collection immediately, whatever
                // their outcome.
                collection.remove(object);
                RequestShares request = (RequestShares)object;
                // Only a shares response with status code 0 is applied; any other outcome just
                // drops the request.
                if (request.getResponse() != null && request.getResponse() instanceof RequestShares.ResponseShares
                        && request.getResponse().getStatusCode().intValue() == 0)
                {
                    RequestShares.ResponseShares responseShares = (RequestShares.ResponseShares)request.getResponse();
                    ContentValues resultShare;

                    // The whole table is cleared before the new counts are written, so identifiers
                    // missing from the response lose their local count. Each count is cast to
                    // Double and truncated to int, so 4.0 becomes 4.
                    _database.remove("Shares");

                    for (String targetIdentifier : responseShares.getShares().keySet())
                    {
                        resultShare = new ContentValues();
                        resultShare.put("targetIdentifier", targetIdentifier);
                        resultShare.put("count", ((Double)responseShares.getShares().get(targetIdentifier)).intValue());
                        _database.save("Shares", resultShare);
                    }
                    // Only visible containers named in the response are refreshed; others keep
                    // showing their previous count until reloaded.
                    for (ContainerBase container : getVisibleContainersOfClass(ContainerBase.class))
                    {
                        if (container.getIdentifier() != null && responseShares.getShares().get(container.getIdentifier()) != null)
                        {
                            updateContainer(container);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt)
    {
        super.propertyChange(evt);
        // Events that arrive while there is no model are ignored after the base handling.
        if (_model == null)
            return;
        // A change of the authentication flag triggers a sync, and synchronize itself does nothing
        // unless the user is now authenticated.
        if (evt.getSource() == _model.getUser() && evt.getPropertyName().equals("isAuthenticated"))
        {
            synchronize();
        }
    }
}
