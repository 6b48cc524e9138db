/*
 * Builds the in-memory content tree for the signed-in user and serves as both the content data
 * source and the container handler for that tree. The constructor, and the relevant user and
 * project property changes, call loadContentAndUpdateTimeline. That method copies default files
 * from assets when they are missing and parses the project directory through ContentHandler. It
 * then prunes containers by the user's category metadata, turns string properties into typed
 * values and indexes the remaining containers in _allContainers. Lookups, the load and unload
 * hooks, selection and the relay commands all read that index and the language, FAQ and survey
 * fields that loading sets. The project timestamp is changed only while this handler's project
 * listener is detached, so loading never triggers itself.
 */
package com.alsator.p865.controller;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.content.ContentContainer;
import com.content.ContentHandler;
import com.content.ContentProperty;
import com.content.ContentResource;
import com.content.IContentHandlerDataSource;
import com.alsator.p865.MainActivity;
import com.alsator.p865.R;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerAgreement;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerBeacon;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerFolder;
import com.alsator.p865.valueObjects.ContainerGallery;
import com.alsator.p865.valueObjects.ContainerHelp;
import com.alsator.p865.valueObjects.ContainerIPadHome;
import com.alsator.p865.valueObjects.ContainerLanguage;
import com.alsator.p865.valueObjects.ContainerLink;
import com.alsator.p865.valueObjects.ContainerLocation;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerMap;
import com.alsator.p865.valueObjects.ContainerMoments;
import com.alsator.p865.valueObjects.ContainerPDF;
import com.alsator.p865.valueObjects.ContainerPhone;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerRoot;
import com.alsator.p865.valueObjects.ContainerSession;
import com.alsator.p865.valueObjects.ContainerSessionFolder;
import com.alsator.p865.valueObjects.ContainerSpeaker;
import com.alsator.p865.valueObjects.ContainerText;
import com.alsator.p865.valueObjects.ContainerTimeline;
import com.alsator.p865.valueObjects.ContainerTimelineBase;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.styles.Styles;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.FilenameUtils;

/**
 * Acts as the IContentHandlerDataSource passed to ContentHandler, so the parser asks
 * createContainerForType for each typed node while the tree is read.
 */
public class DataHandler extends BaseHandler implements IContentHandlerDataSource {

    /**
     * Identifier-to-container index rebuilt by each load that parses a tree. A container whose
     * identifier repeats replaces the earlier one. An unauthenticated load or a failed parse
     * returns before the clear, so the previous index stays in place.
     */
    private HashMap<String, ContainerBase> _allContainers = new HashMap<>();
    /**
     * Set during loading from the root's language children: the first one found, replaced by any
     * later one whose two-digit code equals the app's LanguageCode resource. It supplies the style
     * colors, the sharing text and the Q&A and polling URLs. When it is null, the Q&A and polling
     * commands stay disabled.
     */
    private ContainerLanguage _languageContainer;
    /**
     * Last container whose link name equals {faq} ignoring case. While it is null, the FAQ command
     * cannot execute.
     */
    private ContainerBase _faqContainer;
    /**
     * Last container whose link name equals {survey} ignoring case. While it is null, the survey
     * command cannot execute.
     */
    private ContainerBase _surveyContainer;
    /**
     * Raw value of user metadata 15 used by the last load. propertyChange compares it with the
     * current value, so a metadata event that leaves it unchanged does not reload. It is null
     * before loading and whenever the metadata is absent.
     */
    private String _categoriesContentIsLoadedFor;

    private static final String LinkNameFAQ = "{faq}";
    private static final String LinkNameSurvey = "{survey}";
    /**
     * Settings key under which the project timestamp is saved as a decimal string and read back at
     * the end of each load.
     */
    private static final String SettingsKeyTimestamp = "ProjectTimestamp";

    //region LIFECYCLE

    public DataHandler() {
        super();

        // Runs with update false, so no transaction is opened and no Timeline rows are touched.
        // The exception is a first run that copies the data XML from assets, which forces an
        // update.
        loadContentAndUpdateTimeline(false);

        _model.getUser().addPropertyChangeListener(this);
        // Loading re-attaches the project listener itself, so it is removed first to avoid
        // registering twice.
        _model.getProject().removePropertyChangeListener(this);
        _model.getProject().addPropertyChangeListener(this);
        // Registers for removals from the missing-resources collection, which
        // observableCollectionDidRemoveObject turns into property notifications.
        _model.getProject().getMissingResources().addListener(this);
    }

    @Override
    public void dispose() {
        // Removes the three registrations made in the constructor before the base class releases
        // its own state.
        _model.getUser().removePropertyChangeListener(this);
        _model.getProject().removePropertyChangeListener(this);
        _model.getProject().getMissingResources().removeListener(this);

        super.dispose();
    }

    //endregion

    //region LOADING

    private void loadContentAndUpdateTimeline(boolean update) {
        // The timestamp is zeroed while the listener is detached. Otherwise the timestamp branch
        // of propertyChange would save the zero and start another load from inside this one.
        _model.getProject().removePropertyChangeListener(this);
        _model.getProject().setTimestamp(0);
        _model.getProject().addPropertyChangeListener(this);

        // Cleared before the authentication check, so a signed-out user leaves no language, FAQ,
        // survey or category state behind.
        _languageContainer = null;
        _faqContainer = null;
        _surveyContainer = null;
        _categoriesContentIsLoadedFor = null;

        // An unauthenticated user stops here. The timestamp stays 0 and the listener is already
        // re-attached.
        if (_model.getUser().getIsAuthenticated() == false) return;

        // Copy default Data Base, System XML and Project XML from Assets if not existing
        if (_model.getProject().getFilePathDataXML().exists() == false) {
            Globals.copyAssetToFile(_model.getProject().getFilePathDataXML(), getContext());
            Globals.copyAssetToFile(_model.getProject().getFilePathSystemXML(), getContext());
            Globals.copyAssetToFile(_model.getProject().getFilePathProjectXML(), getContext());
            update = true;
        }
        // If the asset copy did not produce the data XML, there is nothing to parse.
        if (_model.getProject().getFilePathDataXML().exists() == false) return;

        // Copy "icon_map_pin" from Assets if not existing
        File filePathIconMapPin = new File(Globals.directoryFiles(), "icon_map_pin");
        if (filePathIconMapPin.exists() == false) {
            Globals.copyAssetToFile(filePathIconMapPin, getContext());
        }

        // Load content from directory
        ContainerRoot root = (ContainerRoot) new ContentHandler(this)
                .loadProjectFromDirectory(_model.getProject().getDirectoryProject());

        // The transaction begins only after a tree exists. No return follows before
        // endTransaction, so an opened transaction is always ended.
        if (root == null) return;
        if (update) _database.beginTransaction();

        // Deletes only the rows whose delegate is this class's simple name, so rows written by
        // other delegates survive the rebuild.
        if (update) _database.remove("Timeline", "delegate='" + this.getClass().getSimpleName() + "'");

        // Clean up content
        _allContainers.clear();

        // Flat list of every container below the root, used for the category and iPad-home pruning
        // passes.
        ArrayList<ContainerBase> children = (ArrayList<ContainerBase>) ContentHandler.getAllContainerFromParent(root, ContainerBase.class);

        _categoriesContentIsLoadedFor = _model.getUser().getValueForMetadata(15);
        // Preferences are the metadata value split on "###". For example, "Sports###Music" gives
        // [Sports, Music]. The list is null when the metadata is absent.
        List<String> preferences = _categoriesContentIsLoadedFor != null ? Arrays.asList(TextUtils.split(_categoriesContentIsLoadedFor, "###")) : null;

        // Only containers with a non-empty categories string are filtered. Uncategorized
        // containers are always kept.
        for (int idxOne = 0; idxOne < children.size(); idxOne++) {
            ContainerBase container = children.get(idxOne);
            if (container.getCategoriesString() == null || container.getCategoriesString().length() == 0) continue;

            boolean containsPreference = false;

            // When there is no category metadata, containsPreference stays false, so every
            // categorized container is detached.
            if (_categoriesContentIsLoadedFor != null) {
                // A container is kept when any comma-separated category equals a preference
                // exactly. For example, "News,Music" is kept for [Sports, Music], and "News" is
                // detached. Spaces around commas stay part of the category text.
                for (String category : TextUtils.split(container.getCategoriesString(), ",")) {
                    if (preferences.contains(category)) {
                        containsPreference = true;
                        break;
                    }
                }
            }

            if (containsPreference == false) {
                // Detaching cuts the whole subtree from the root. The flat list is not changed
                // here, so the index-based loop stays valid.
                container.getParent().getChildren().remove(container);
                container.setParent(null);
            }
        }

        // Every ContainerIPadHome that is still attached is detached, whatever its categories.
        for (ContainerBase container : children) {
            if (container instanceof ContainerIPadHome && container.getParent() != null) {
                container.getParent().getChildren().remove(container);
                container.setParent(null);
            }
        }

        // Re-collects from the root so that detached containers and their descendants drop out of
        // the remaining passes and the index.
        children = (ArrayList<ContainerBase>) ContentHandler.getAllContainerFromParent(root, ContainerBase.class);

        // For each speaker carrying a user identifier, another speaker whose identifier equals
        // that value takes its place in the tree. Otherwise the speaker adopts the user identifier
        // as its own.
        for (int idxOne = 0; idxOne < children.size(); idxOne++) {
            ContainerBase container = children.get(idxOne);
            if (container instanceof ContainerSpeaker == false) continue;

            ContainerSpeaker speaker = (ContainerSpeaker) container;
            if (speaker.getUserIdentifierString() == null || speaker.getUserIdentifierString().length() <= 0) continue;

            // Convert speaker to user if metadata is found
            for (ContainerBase userSpeaker : children) {
                if (userSpeaker == speaker) continue;
                if ((userSpeaker instanceof ContainerSpeaker) == false) continue;

                if (userSpeaker.getIdentifier().equals(speaker.getUserIdentifierString()) == false) continue;

                // The matching speaker is put into this speaker's slot under its parent. Its own
                // parent link is not changed, so it can appear in two places in the tree.
                int idxTwo = speaker.getParent().getChildren().indexOf(speaker);
                speaker.getParent().getChildren().set(idxTwo, userSpeaker);

                // Removing the replaced speaker shifts later elements down, so the index is
                // stepped back to visit the element that now sits at this position.
                children.remove(speaker);
                idxOne--;
                speaker = null;
                break;
            }

            // After a replacement, speaker is null and this check skips to the next element. A
            // speaker with no match falls through and takes the user identifier as its identifier.
            if (children.contains(speaker) == false) continue;
            speaker.setIdentifier(speaker.getUserIdentifierString());
        }

        // Keyed by resource hash, so a file referenced by several containers is queued for
        // download once.
        HashMap<String, ContentResource> missingResources = new HashMap<>();
        // Shared pattern for timeline dates and session start and end times. Locale.US keeps
        // parsing independent of the device language.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);

        for (int idxOne = 0; idxOne < children.size(); idxOne++) {
            ContainerBase container = children.get(idxOne);
            // Each surviving container is initialized and indexed before its properties are
            // converted.
            BaseHandler.initializeContainerAll(container);
            _allContainers.put(container.getIdentifier(), container);

            // Resources
            for (ContentProperty contentProperty : container.getProperties()) {
                if ((contentProperty instanceof ContentResource) == false) continue;
                ContentResource contentResource = (ContentResource) contentProperty;

                // Convert name to file
                File fileResource = new File(Globals.directoryFiles(), FilenameUtils.removeExtension(contentResource.getValue()));
                contentResource.setValue(fileResource.getPath());

                // Copy default resource from Assets if not existing
                if (fileResource.exists() == false) {
                    Globals.copyAssetToFile(fileResource, getContext());
                }

                // If resource is missing, add to collection of missing resources
                if (fileResource.exists() == false) {
                    if (missingResources.containsKey(contentResource.getHash()) == false) {
                        if (contentResource.getSize() > 0) {
                            missingResources.put(contentResource.getHash(), contentResource);
                        }
                    }
                }
            }

            // Preview color
            if (container.getColorPreviewString() != null) {
                container.setColorPreview(convertStringToColor(container.getColorPreviewString()));
            }

            // Check for special container
            if (LinkNameFAQ.equalsIgnoreCase(container.getLinkName())) {
                _faqContainer = container;
            } else if (LinkNameSurvey.equalsIgnoreCase(container.getLinkName())) {
                _surveyContainer = container;
            }

            // The class is compared exactly, so only plain ContainerTimelineBase entries are
            // hidden and timestamped, not subclasses.
            if (container.getClass() == ContainerTimelineBase.class) {
                container.setIsHidden(true);

                ContainerTimelineBase timeline = (ContainerTimelineBase) container;
                try {
                    // The date string is converted to whole seconds since the epoch. A null or
                    // unparseable string is ignored and leaves the previous value in place.
                    timeline.setTimelineDateShow((int) (formatter.parse(timeline.getTimelineDateShowString()).getTime() / 1000));
                } catch (Exception e) {
                }
                timeline.setTimelineResourceIcon((ContentResource) timeline.getPropertyWithName("TimelineIconFileHash"));
                timeline.setTimelineResourceImage((ContentResource) timeline.getPropertyWithName("TimelineImageFileHash"));

                // Rows are written only when updating, when the date is positive and when the
                // parent is a typed container. A plain ContainerBase parent writes no row. Each
                // row records this handler's name, the entry identifier, the parent class name and
                // the show date.
                if (timeline.getTimelineDateShow() > 0 && update) {
                    ContainerBase parent = (ContainerBase) container.getParent();

                    if (parent.getClass() != ContainerBase.class) {
                        ContentValues values = new ContentValues();
                        values.put("delegate", this.getClass().getSimpleName());
                        values.put("identifier", container.getIdentifier());
                        values.put("containerClass", parent.getClass().getSimpleName());
                        values.put("dateShow", timeline.getTimelineDateShow());
                        _database.save("Timeline", values);
                    }
                }
            }

            if (container instanceof ContainerMap) {
                ContainerMap map = (ContainerMap) container;
                // Pin and corners are parsed from strings. Malformed input yields a zero point or
                // a zero coordinate rather than an error.
                map.setPinCenter(convertStringToPoint(map.getPinCenterString()));
                map.setCoordinateUpperLeft(convertStringToCoordinate(map.getUpperLeftCornerCoordinateString()));
                map.setCoordinateLowerRight(convertStringToCoordinate(map.getLowerRightCornerCoordinateString()));
            }

            if (container instanceof ContainerWebsite) {
                ContainerWebsite website = (ContainerWebsite) container;
                // Only the exact string "1" (case-insensitive) opens the site externally. Any
                // other value, or null, keeps it in-app.
                website.setOpenExternal("1".equalsIgnoreCase(website.getOpenExternalString()));

                if (website.getPath() != null && website.getPath().startsWith("http") == false && website.getPath().startsWith("mailto:") == false) {
                    website.setPath("http://" + website.getPath());
                }
            }

            if (container instanceof ContainerSessionFolder) {
                ContainerSessionFolder folder = (ContainerSessionFolder) container;
                if (folder.getFilterSectionsString() != null) {
                    // One section per line with carriage returns removed. For example, "A\r\nB"
                    // gives [A, B].
                    folder.setFilterSections(Arrays.asList(folder.getFilterSectionsString().replace("\r", "").split("\n")));
                }
            } else if (container instanceof ContainerSession) {
                ContainerSession session = (ContainerSession) container;

                // Both dates share one try block, so a start time that fails to parse also skips
                // parsing the end time.
                try {
                    if (session.getStartsOnString() != null) {
                        session.setStartsOn(formatter.parse(session.getStartsOnString()));
                    }
                    if (session.getEndsOnString() != null) {
                        session.setEndsOn(formatter.parse(session.getEndsOnString()));
                    }
                } catch (Exception e) {
                }

                // Each comma-separated identifier is matched exactly against speaker identifiers,
                // and the first match is linked both ways. For example, "s1,s2" links up to two
                // speakers, and " s2" with a leading space matches none.
                if (session.getSpeakerIdentifiersString() != null) {
                    String[] identifieres = session.getSpeakerIdentifiersString().split(",");

                    for (String identifier : identifieres) {
                        for (ContainerBase possibleSpeaker : children) {
                            if (possibleSpeaker instanceof ContainerSpeaker == false) continue;

                            ContainerSpeaker speaker = (ContainerSpeaker) possibleSpeaker;
                            if (speaker.getIdentifier().equals(identifier) == false) continue;
                            if (session.getSpeakers() == null) {
                                session.setSpeakers(new ArrayList<ContainerSpeaker>());
                            }
                            if (speaker.getSessions() == null) {
                                speaker.setSessions(new ArrayList<ContainerSession>());
                            }
                            session.getSpeakers().add(speaker);
                            speaker.getSessions().add(session);
                            break;
                        }
                    }
                }
            } else if (container instanceof ContainerBeacon) {
                ContainerBeacon beacon = (ContainerBeacon) container;
                beacon.setMinor(convertStringToInt(beacon.getMinorString()));
                beacon.setMajor(convertStringToInt(beacon.getMajorString()));
                // A beacon and its direct parent are both hidden. An empty or non-numeric minor or
                // major becomes 0.
                container.setIsHidden(true);
                beacon.getParent().setIsHidden(true);
            } else if (container instanceof ContainerLink) {
                ContainerLink link = (ContainerLink) container;
                // Starts as Unknown. The type stays Unknown when the target is null or when a
                // non-http target matches no container.
                link.setType(ContainerLink.Types.Unknown);

                if (link.getTargetName() != null) {
                    // Reserved placeholder targets are compared case-sensitively and take
                    // precedence over container lookup.
                    if (link.getTargetName().equals("{logout}")) {
                        link.setType(ContainerLink.Types.Logout);
                    } else if (link.getTargetName().equals("{agenda}")) {
                        link.setType(ContainerLink.Types.Agenda);
                    } else if (link.getTargetName().equals("{badges}")) {
                        link.setType(ContainerLink.Types.Badges);
                    } else if (link.getTargetName().equals("{leaderboard}")) {
                        link.setType(ContainerLink.Types.Leaderboard);
                    } else if (link.getTargetName().equals("{profile}")) {
                        link.setType(ContainerLink.Types.Profile);
                    } else if (link.getTargetName().equals("{moments}")) {
                        link.setType(ContainerLink.Types.Moments);
                    } else if (link.getTargetName().equals("{messages}")) {
                        link.setType(ContainerLink.Types.Inbox);
                    } else if (link.getTargetName().equals(LinkNameFAQ)) {
                        link.setType(ContainerLink.Types.FAQ);
                    } else if (link.getTargetName().equals(LinkNameSurvey)) {
                        link.setType(ContainerLink.Types.Survey);
                    } else if (link.getTargetName().startsWith("http") == false) {
                        for (ContainerBase possible : children) {
                            // && binds tighter than ||, so a container matches when its non-null
                            // link name equals the target, or when its identifier equals the
                            // target.
                            if (possible.getLinkName() != null && possible.getLinkName().equals(link.getTargetName())
                                    || possible.getIdentifier().equals(link.getTargetName())) {
                                link.setType(ContainerLink.Types.Container);
                                link.setTarget(possible);
                                break;
                            }
                        }
                    } else {
                        link.setType(ContainerLink.Types.Website);
                    }
                }
            } else if (container instanceof ContainerAgreement) {
                ContainerAgreement agreement = (ContainerAgreement) container;
                if (agreement.getMetadataIdString() != null && agreement.getMetadataIdString().length() > 0) {
                    // The metadata id is set only for a positive integer. "0", negative numbers
                    // and non-numeric text leave it unset.
                    Integer id = 0;
                    try {
                        id = Integer.valueOf(agreement.getMetadataIdString());
                    } catch (NumberFormatException e) {
                    }
                    if (id > 0) {
                        agreement.setMetadataId(id);
                    }
                }
            }

            // Hide ContainerBase
            else if (container.getClass() == ContainerBase.class) {
                container.setIsHidden(true);
            }
        }

        // Sort missing resources by size
        ArrayList<ContentResource> arrayResources = new ArrayList<>(missingResources.values());
        if (arrayResources.size() > 0) {
            // Ascending by declared size, so the smallest missing files come first in the download
            // queue.
            Collections.sort(arrayResources, new Comparator<ContentResource>() {
                @Override
                public int compare(ContentResource object1, ContentResource object2) {
                    if (object1.getSize() == object2.getSize()) {
                        return 0;
                    } else if (object1.getSize() < object2.getSize()) {
                        return -1;
                    } else {
                        return 1;
                    }
                }
            });
        }
        // The collection's contents are replaced with this load's list, not merged with it.
        _model.getProject().getMissingResources().clear();
        _model.getProject().getMissingResources().addAll(arrayResources);

        // Pop to the first opened container that has a content type
        for (int idxTwo = 0; idxTwo < _model.getOpenedContainers().size() - 1; idxTwo++) {
            ContainerBase container = _model.getOpenedContainers().get(idxTwo + 1);
            if (container.getContentType() != null) {
                _model.getOpenedContainers().popTo(container);
            }
        }

        String languageCode = getContext().getResources().getString(R.string.LanguageCode);

        if (root.getChildren().size() > 0) {
            for (int idxOne = 0; idxOne < root.getChildren().size(); idxOne++) {
                ContainerBase container = (ContainerBase) root.getChildren().get(idxOne);
                if (container instanceof ContainerLanguage == false) continue;
                // The first language child is taken at once, and any later child whose code
                // matches replaces it. With children [en, de] and code "de", de is chosen. With
                // code "fr", en stays.
                if (_languageContainer == null || languageCode.equals(((ContainerLanguage) container).getTwoDigitISOCode())) {
                    _languageContainer = (ContainerLanguage) container;
                }
            }
        }

        if (_languageContainer != null) {
            Styles.setColor1(convertStringToColor(_languageContainer.getColor1String()));
            Styles.setColor2(convertStringToColor(_languageContainer.getColor2String()));
        }

        // Copy the language container into the content container
        if (_languageContainer != null) _model.getContainerContent().setIdentifier(_languageContainer.getIdentifier());
        copyFromSourceContainerToTargetContainer(_languageContainer, _model.getContainerContent());

        if (update) _database.endTransaction();

        _model.getProject().removePropertyChangeListener(this);
        // The saved timestamp is restored with the listener detached, for the same reason it was
        // zeroed. A missing setting yields 0.
        String timestampString = baseHandlerSettingsLoad(SettingsKeyTimestamp);
        _model.getProject().setTimestamp(timestampString == null ? 0 : Integer.valueOf(timestampString));
        _model.getProject().addPropertyChangeListener(this);
    }

    /**
     * Shares the source's values with the target. For example, the target receives the source's
     * children list via setChildren. Type-specific fields are copied only when both are the same
     * kind, and null input does nothing.
     */
    private void copyFromSourceContainerToTargetContainer(ContainerBase source, ContainerBase target) {
        if (source == null || target == null) return;

        target.setContentType(source.getContentType());
        target.setTitle(source.getTitle());
        target.setChildren(source.getChildren());
        target.setColorPreview(source.getColorPreview());

        if (target instanceof ContainerSpeaker && source instanceof ContainerSpeaker) {
            ContainerSpeaker sourceSpeaker = (ContainerSpeaker) source;
            ContainerSpeaker targetSpeaker = (ContainerSpeaker) target;

            targetSpeaker.setSessions(sourceSpeaker.getSessions());
            targetSpeaker.setUserId(sourceSpeaker.getUserId());
        }

        if (target instanceof ContainerSession && source instanceof ContainerSession) {
            ContainerSession sourceSession = (ContainerSession) source;
            ContainerSession targetSession = (ContainerSession) target;

            targetSession.setStartsOn(sourceSession.getStartsOn());
            targetSession.setEndsOn(sourceSession.getEndsOn());
            targetSession.setSpeakers(sourceSession.getSpeakers());
        }

        if (target instanceof ContainerTimelineBase && source instanceof ContainerTimelineBase) {
            ContainerTimelineBase sourceTimeline = (ContainerTimelineBase) source;
            ContainerTimelineBase targetTimeline = (ContainerTimelineBase) target;

            // Timeline fields are taken only when the source has them, so a zero date or a null
            // resource does not erase the target's own values.
            if (sourceTimeline.getTimelineDateShow() != 0) {
                targetTimeline.setTimelineDateShow(sourceTimeline.getTimelineDateShow());
            }
            if (sourceTimeline.getTimelineResourceIcon() != null) {
                targetTimeline.setTimelineResourceIcon(sourceTimeline.getTimelineResourceIcon());
            }
            if (sourceTimeline.getTimelineResourceImage() != null) {
                targetTimeline.setTimelineResourceImage(sourceTimeline.getTimelineResourceImage());
            }
        }

        // Override target properties with the source properties of the same name
        ArrayList<ContentProperty> properties = new ArrayList<>(target.getProperties());
        for (ContentProperty sourceProperty : source.getProperties()) {
            for (int idxTwo = 0; idxTwo < properties.size(); idxTwo++) {
                if (properties.get(idxTwo).getName().equals(sourceProperty.getName()) == false) continue;
                properties.remove(idxTwo);
                break;
            }
            properties.add(sourceProperty);
        }
        target.setProperties(properties);
    }

    /**
     * Parses "R,G,B" or "A,R,G,B" with each part from 0 to 255. For example "255,0,0" gives opaque
     * red 0xFFFF0000, and "128,0,0,255" gives half-transparent blue. Null or fewer than three
     * parts gives 0. With five or more parts, the first three are read as RGB at full alpha.
     * Spaces or non-numbers give 0.
     */
    protected int convertStringToColor(String value) {
        int color = 0;
        if (value != null) {
            String[] components = value.split(",");
            if (components.length >= 3) {
                try {
                    int alpha = 255;
                    int idxStart = 0;
                    // Exactly four parts means the first part is alpha.
                    if (components.length == 4) {
                        alpha = Integer.parseInt(components[0]);
                        idxStart++;
                    }
                    int red = Integer.parseInt(components[idxStart++]);
                    int green = Integer.parseInt(components[idxStart++]);
                    int blue = Integer.parseInt(components[idxStart++]);
                    color = Color.argb(alpha, red, green, blue);
                } catch (NumberFormatException e) {
                }
            }
        }
        return color;
    }

    /**
     * Null, empty or any other non-integer gives 0.
     */
    private Integer convertStringToInt(String value) {
        // Used for beacon minor and major, which therefore become 0 for empty or malformed input.
        if (value == null || value.length() == 0) return 0;
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private float convertStringToFloat(String value) {
        if (value == null) return 0;

        // A decimal comma is accepted, so "1,5" parses as 1.5. Text that is not a number makes
        // Float.parseFloat throw NumberFormatException, which is not caught here.
        value = value.replace(",", ".");
        return Float.parseFloat(value);
    }

    private CustomView.Point convertStringToPoint(String value) {
        if (value == null) return new CustomView.Point(0, 0);

        // Dots become commas before splitting, so exactly two parts are required. "10,20" gives
        // (10, 20). "10.5,20" becomes "10,5,20", which has three parts and gives (0, 0).
        value = value.replace(".", ",");

        String[] components = value.split(",");
        if (components.length != 2) return new CustomView.Point(0, 0);

        int x = (int) convertStringToFloat(components[0]);
        int y = (int) convertStringToFloat(components[1]);
        return new CustomView.Point(x, y);
    }

    private ContainerMap.Coordinate convertStringToCoordinate(String value) {
        // Coordinate is an inner class, so a ContainerMap instance is needed to create it. It
        // starts at (0.0, 0.0) for any rejected input.
        ContainerMap.Coordinate coordinate = new ContainerMap().new Coordinate();
        coordinate.setLatitude(0.0);
        coordinate.setLongitude(0.0);
        if (value == null) return coordinate;

        String[] components = value.split(",");
        // Splitting on commas leaves only dot decimals usable. For example, "48.1,11.5" gives
        // latitude 48.1 and longitude 11.5, with float precision.
        if (components.length != 2) return coordinate;

        double latitude = convertStringToFloat(components[0]);
        double longitude = convertStringToFloat(components[1]);

        coordinate.setLatitude(latitude);
        coordinate.setLongitude(longitude);
        return coordinate;
    }

    //endregion

    //region CONTAINER

    private void loadTimelineBase(ContainerTimelineBase container) {
        // Fills a runtime timeline entry from the indexed container with the same identifier.
        // Nothing happens when the entry is that indexed instance itself.
        if (container.getIdentifier() == null) return;

        ContainerBase original = _allContainers.get(container.getIdentifier());
        if (original == null) return;
        if (original == container) return;

        ContainerBase parent = original;
        // For a plain timeline entry, the data comes from its parent. The entry is copied first
        // and the parent second, so the parent's title, children, type and same-named properties
        // win.
        if (original.getClass() == ContainerTimelineBase.class) {
            parent = (ContainerBase) original.getParent();
        }

        if (original != parent) {
            copyFromSourceContainerToTargetContainer(original, container);
        }
        copyFromSourceContainerToTargetContainer(parent, container);
    }

    private void unloadTimelineBase(ContainerTimelineBase container) {

    }

    private void loadUsers(ContainerUsers container) {
        // Only an untitled users container is filled. It takes the title of whichever indexed
        // ContainerUsers the map iteration reaches first.
        if (container.getTitle() != null) return;

        for (ContainerBase original : _allContainers.values()) {
            if ((original instanceof ContainerUsers) == false) continue;
            container.setTitle(original.getTitle());
            break;
        }
    }

    private void unloadUsers(ContainerUsers container) {

    }

    private void loadHelp(ContainerHelp container) {
        // An indexed help container already has its content. Only other instances copy everything
        // from an indexed ContainerHelp.
        if (_allContainers.values().contains(container)) return;

        for (ContainerBase original : _allContainers.values()) {
            if ((original instanceof ContainerHelp) == false) continue;
            copyFromSourceContainerToTargetContainer(original, container);
            break;
        }
    }

    private void unloadHelp(ContainerHelp container) {

    }

    private void loadTimeline(ContainerTimeline container) {
        // Only containers without an identifier, such as ones created at runtime, are filled from
        // an indexed ContainerTimeline.
        if (container.getIdentifier() != null) return;

        for (ContainerBase original : _allContainers.values()) {
            if ((original instanceof ContainerTimeline) == false) continue;

            // The container's own children are kept aside and restored after the copy, which would
            // otherwise replace them with the source's.
            ArrayList<ContentContainer> children = container.getChildren();

            copyFromSourceContainerToTargetContainer(original, container);

            container.setChildren(children);
            break;
        }
    }

    private void loadText(ContainerText container) {
        // Placeholders in the property named Text are resolved by the base helper, and the result
        // is stored as the displayed text.
        container.setText(textByReplacingPlaceholdersForContainer(container, "Text"));
    }

    @Override
    protected void initializeContainer(ContainerBase container) {
        super.initializeContainer(container);

        if (container instanceof ContainerMoments == false) return;

        // Each moments container shares the children of an indexed ContainerMoments, so every
        // moments view shows the same entries.
        for (ContentContainer original : _allContainers.values()) {
            if ((original instanceof ContainerMoments) == false) continue;
            container.setChildren(original.getChildren());
            break;
        }
    }

    @Override
    protected void loadContainer(ContainerBase container) {
        super.loadContainer(container);

        // Each relay command calls back into relayCommandCanExecute and relayCommandExecute on
        // this handler, with the container as the command's object.
        container.setCommandQAndA(new RelayCommand(container, this));
        container.setCommandPolling(new RelayCommand(container, this));
        container.setCommandMoments(new RelayCommand(container, this));
        container.setCommandFAQ(new RelayCommand(container, this));
        container.setCommandSurvey(new RelayCommand(container, this));

        if (_languageContainer != null) {
            container.setSharingTextTwitter(_languageContainer.getSharingTextTwitter());
        }

        // Timeline data is merged before the type-specific loaders. The else-if chain runs at most
        // one of those loaders.
        if (container instanceof ContainerTimelineBase) {
            loadTimelineBase((ContainerTimelineBase) container);
        }

        if (container instanceof ContainerUsers) {
            loadUsers((ContainerUsers) container);
        } else if (container instanceof ContainerHelp) {
            loadHelp((ContainerHelp) container);
        } else if (container instanceof ContainerTimeline) {
            loadTimeline((ContainerTimeline) container);
        } else if (container instanceof ContainerText) {
            loadText((ContainerText) container);
        }
    }

    @Override
    protected void unloadContainer(ContainerBase container) {
        super.unloadContainer(container);

        // Releases the five commands created in loadContainer.
        commandDispose(container.getCommandQAndA());
        commandDispose(container.getCommandPolling());
        commandDispose(container.getCommandMoments());
        commandDispose(container.getCommandFAQ());
        commandDispose(container.getCommandSurvey());

        if (container instanceof ContainerTimelineBase) {
            unloadTimelineBase((ContainerTimelineBase) container);
        }

        if (container instanceof ContainerUsers) {
            unloadUsers((ContainerUsers) container);
        } else if (container instanceof ContainerHelp) {
            unloadHelp((ContainerHelp) container);
        }
    }

    @Override
    public boolean canSelectContainer(ContainerBase container) {
        // A phone entry is selectable only with a number, a readable device line number and a
        // number that matches the platform phone pattern.
        if (container instanceof ContainerPhone) {
            ContainerPhone phone = (ContainerPhone) container;
            if (phone.getNumber() == null) return false;
            TelephonyManager manager = (TelephonyManager) getContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (manager.getLine1Number() == null) return false;
            return Patterns.PHONE.matcher(phone.getNumber()).matches();
        }

        if (container instanceof ContainerGallery) {
            return false;
        }

        if (container instanceof ContainerMap) {
            return true;
        }

        if (container instanceof ContainerLink) {
            ContainerLink link = (ContainerLink) container;
            switch (link.getType()) {
                case Unknown:
                    // An Unknown link is selectable when its target name still resolves to a
                    // container through the handler chain.
                    return link.getTargetName() != null && createContainerWithIdentifierAll(link.getTargetName()) != null;

                case Logout:
                case Website:
                    return true;

                case Agenda:
                case Leaderboard:
                case Badges:
                case Profile:
                    return true;

                case Moments:
                    // Moments, Inbox, FAQ and Survey links depend on their command existing and
                    // being executable right now.
                    return container.getCommandMoments() != null && container.getCommandMoments().canExecute(null);

                case Container:
                    return canSelectContainerAll(link.getTarget());

                case Inbox:
                    return container.getCommandInbox() != null && container.getCommandInbox().canExecute(null);

                case FAQ:
                    return container.getCommandFAQ() != null && container.getCommandFAQ().canExecute(null);

                case Survey:
                    return container.getCommandSurvey() != null && container.getCommandSurvey().canExecute(null);

                default:
                    return false;
            }
        }

        if (container instanceof ContainerGallery) {
            return false;
        }

        if (container instanceof ContainerLocation) {
            return true;
        }

        if (container instanceof ContainerWebsite) {
            ContainerWebsite website = (ContainerWebsite) container;
            if (website.getPath() != null) return true;
        }

        // A website with no path, or a PDF whose file is missing, is not rejected here. It falls
        // through to the generic checks below.
        if (container instanceof ContainerPDF) {
            ContainerPDF pdf = (ContainerPDF) container;
            if (pdf.getFilePathPDF() != null) {
                if (new File(pdf.getFilePathPDF()).exists()) return true;
            }
        }

        if (container instanceof ContainerSession) {
            ContainerSession session = (ContainerSession) container;
            // A session is selectable only when it has children.
            return session.getChildren().size() > 0;
        }

        if (container instanceof ContainerFolder) {
            // Subclasses of ContainerFolder are always selectable, while a plain folder falls
            // through to the generic checks.
            if (container.getClass() != ContainerFolder.class) return true;
        }

        // An indexed container needs at least one child. Containers not in the index, such as ones
        // built at runtime, are selectable.
        if (container.getIdentifier() != null && _allContainers.containsKey(container.getIdentifier())) {
            return container.getChildren().size() > 0;
        }

        return true;
    }

    @Override
    public boolean selectContainer(ContainerBase container) {
        if (container instanceof ContainerPhone) {
            ContainerPhone phone = (ContainerPhone) container;
            // ACTION_CALL dials directly with the number as the tel: scheme-specific part.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", phone.getNumber(), null));
            MainActivity.getSharedActivity().startActivity(intent);
            return true;
        }

        if (container instanceof ContainerPDF) {
            ContainerPDF pdf = (ContainerPDF) container;
            File original = new File(pdf.getFilePathPDF());
            // The PDF is copied into the cache under its name plus ".pdf", so viewers see the
            // extension. An existing cache copy is reused without recopying.
            File target = new File(Globals.directoryCache(), original.getName() + ".pdf");
            if (target.exists() == false) {
                Globals.copy(original, target);
            }
            if (target.exists()) {
                // The file is shared through the package's ".provider" FileProvider authority,
                // with read permission granted to the viewer.
                Uri uri = FileProvider.getUriForFile(getContext(), getContext().getApplicationContext()
                        .getPackageName() + ".provider", target);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                try {
                    MainActivity.getSharedActivity().startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(getContext(), R.string.NoAppForPDF, Toast.LENGTH_LONG).show();
                }
                // The PDF is pushed onto the opened stack even when no viewer app was found. The
                // method returns true even if the copy failed.
                _model.getOpenedContainers().push(pdf);
            }
            return true;
        }

        if (container instanceof ContainerLink) {
            ContainerLink link = (ContainerLink) container;
            switch (link.getType()) {
                case Unknown: {
                    if (link.getTargetName() != null) {
                        // Resolution order: target name through the handler chain, then the stored
                        // target, then the target name opened as a URL.
                        ContainerBase newContainer = createContainerWithIdentifierAll(link.getTargetName());
                        if (newContainer != null && _model.getUser().getCommandSelect() != null && _model.getUser().getCommandSelect().canExecute(newContainer)) {
                            _model.getUser().getCommandSelect().execute(newContainer);
                            return true;
                        }
                    }
                    if (link.getTarget() != null) {
                        // The stored target is used only if the select command accepts it.
                        // Otherwise the link reports failure.
                        if (_model.getUser().getCommandSelect().canExecute(link.getTarget())) {
                            _model.getUser().getCommandSelect().execute(link.getTarget());
                        } else {
                            return false;
                        }
                        return true;
                    }
                    Uri webpage = Uri.parse(link.getTargetName());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    MainActivity.getSharedActivity().startActivity(intent);
                    return true;
                }

                case Logout:
                    // A temporary profile is initialized and loaded only to obtain its logout
                    // command.
                    ContainerProfile profile = new ContainerProfile();
                    initializeContainerAll(profile);
                    loadContainerAll(profile);
                    if (profile.getCommandLogout() != null && profile.getCommandLogout().canExecute(null)) {
                        profile.getCommandLogout().execute(null);
                    }
                    return true;

                case Agenda:
                case Leaderboard:
                case Badges:
                    ContainerDashboard dashboard = new ContainerDashboard();
                    initializeContainerAll(dashboard);
                    // Badges opens the Badges tab and Leaderboard opens the Points tab. Agenda
                    // opens the Agenda tab.
                    if (link.getType() == ContainerLink.Types.Badges) {
                        dashboard.setTabVisibleAtStart(ContainerDashboard.Tabs.Badges);
                    } else if (link.getType() == ContainerLink.Types.Leaderboard) {
                        dashboard.setTabVisibleAtStart(ContainerDashboard.Tabs.Points);
                    } else {
                        dashboard.setTabVisibleAtStart(ContainerDashboard.Tabs.Agenda);
                    }
                    if (_model.getUser().getCommandSelect() != null && _model.getUser().getCommandSelect().canExecute(dashboard)) {
                        _model.getUser().getCommandSelect().execute(dashboard);
                    }
                    return true;

                case Profile:
                    profile = new ContainerProfile();
                    initializeContainerAll(profile);
                    if (_model.getUser().getCommandSelect() != null && _model.getUser().getCommandSelect().canExecute(profile)) {
                        _model.getUser().getCommandSelect().execute(profile);
                    }
                    return true;

                case Website:
                    Uri webpage = Uri.parse(link.getTargetName());
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(webpage);
                    MainActivity.getSharedActivity().startActivity(intent);
                    return true;

                case Moments:
                    // These commands are executed without a null check, so callers rely on
                    // canSelectContainer having confirmed that they exist.
                    container.getCommandMoments().execute(null);
                    return true;

                case Inbox:
                    container.getCommandInbox().execute(null);
                    return true;

                case FAQ:
                    container.getCommandFAQ().execute(null);
                    return true;

                case Survey:
                    container.getCommandSurvey().execute(null);
                    return true;

                case Container:
                    if (_model.getUser().getCommandSelect() != null && _model.getUser().getCommandSelect().canExecute(link.getTarget())) {
                        _model.getUser().getCommandSelect().execute(link.getTarget());
                    }
                    return true;

                default:
                    return false;
            }
        }

        if (container instanceof ContainerWebsite) {
            ContainerWebsite website = (ContainerWebsite) container;
            // Only external or mailto websites are opened here. In-app websites fall through to
            // the base handler.
            if (website.getPath() != null && (website.getOpenExternal() || website.getPath().startsWith("mailto:"))) {
                Uri webpage = Uri.parse(website.getPath());
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(webpage);
                MainActivity.getSharedActivity().startActivity(intent);
                return true;
            }
        }

        if (container instanceof ContainerLocation) {
            ContainerLocation location = (ContainerLocation) container;
            Intent intent;
            if (location.hasLocationInformation()) {
                // Locale.US keeps the decimal point a dot in the query, and %f prints six
                // decimals. For example, 48.1 becomes "48.100000".
                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(String.format(Locale.US, "http://maps.google.com/maps?q=%f,%f",
                        location.getLatitude(), location.getLongitude())));
            } else {
                intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps"));
            }
            try {
                MainActivity.getSharedActivity().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(getContext(), R.string.NoAppForMap, Toast.LENGTH_LONG).show();
            }
            return true;
        }

        return super.selectContainer(container);
    }

    @Override
    protected ContainerBase createContainerWithIdentifier(String value) {
        // The indexed instance is returned, not a copy. Identifiers are tried first, then
        // non-empty link names ignoring case, so "{FAQ}" finds a container named {faq}.
        if (_allContainers != null && _allContainers.containsKey(value)) {
            return _allContainers.get(value);
        }
        for (ContainerBase container : _allContainers.values()) {
            if (container.getLinkName() == null || container.getLinkName().length() == 0) continue;
            if (container.getLinkName().equalsIgnoreCase(value) == false) continue;
            return container;
        }
        return null;
    }

    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {
        ContainerBase container = (ContainerBase) command.getObject();

        // Q&A and polling need a language container with a non-empty URL for the command.
        if (command == container.getCommandQAndA() || command == container.getCommandPolling()) {
            if (_languageContainer == null) return false;

            String url = command == container.getCommandQAndA() ? _languageContainer.getUrlQuestions() : _languageContainer.getUrlPolling();
            if (url == null || url.length() <= 0) return false;

            return true;
        }

        if (command == container.getCommandMoments()) {
            // Disabled while a moments container is on top of the stack. Otherwise the first
            // indexed ContainerMoments found decides, by whether it has children.
            if (_model.getOpenedContainers().peek() instanceof ContainerMoments) return false;

            for (ContentContainer moments : _allContainers.values()) {
                if (moments instanceof ContainerMoments == false) continue;
                return moments.getChildren().size() > 0;
            }

            return false;
        }

        if (command == container.getCommandFAQ()) {
            if (_faqContainer == null) return false;
            // FAQ and survey are executable only if the user's select command accepts the special
            // container.
            return _model.getUser().getCommandSelect().canExecute(_faqContainer);
        }

        if (command == container.getCommandSurvey()) {
            if (_surveyContainer == null) return false;
            return _model.getUser().getCommandSelect().canExecute(_surveyContainer);
        }

        return super.relayCommandCanExecute(command, parameter);
    }

    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter) {
        // The base class handles its own commands first. The branches below act only on commands
        // this class created.
        super.relayCommandExecute(command, parameter);

        ContainerBase container = (ContainerBase) command.getObject();

        if (command == container.getCommandQAndA() || command == container.getCommandPolling()) {
            String urlString = command == container.getCommandQAndA() ? _languageContainer.getUrlQuestions() : _languageContainer.getUrlPolling();

            // A website already open with the same URL is brought back by popping to it instead of
            // opening a second copy. Its path starts with the URL: loading a personalized website
            // appends the u= and p= parameters.
            for (ContainerBase openedContainer : _model.getOpenedContainers()) {
                if (openedContainer instanceof ContainerWebsite == false) continue;

                ContainerWebsite website = (ContainerWebsite) openedContainer;

                if (website.getPath() == null) continue;
                if (website.getPath().startsWith(urlString) == false) continue;

                if (_model.getOpenedContainers().peek() != website) {
                    _model.getOpenedContainers().popTo(website);
                }

                return;
            }

            // No open website matched, so a new personalized website titled for Q&A or polling is
            // pushed with the bare URL.
            ContainerWebsite website = (ContainerWebsite) initializeContainerAll(new ContainerWebsite());
            website.setTitle(getContext().getString(command == container.getCommandQAndA() ? R.string.WebsiteTitleQAndA : R.string.WebsiteTitlePolling));
            website.setIsPersonalized(true);
            website.setPath(urlString);
            _model.getOpenedContainers().push(website);
            return;
        }

        if (command == container.getCommandMoments()) {
            // Moments are shown through the base helper by class, not through a specific
            // container.
            showContainerWithClass(ContainerMoments.class);
            return;
        }

        if (command == container.getCommandFAQ()) {
            _model.getUser().getCommandSelect().execute(_faqContainer);
            return;
        }

        if (command == container.getCommandSurvey()) {
            _model.getUser().getCommandSelect().execute(_surveyContainer);
            return;
        }
    }

    //endregion

    //region OBSERVABLE

    @Override
    public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
        super.observableCollectionDidRemoveObject(collection, object);

        // Only removals from the missing-resources collection matter, and only when the file now
        // exists on disk.
        if (collection == _model.getProject().getMissingResources()) {
            ContentResource missingResource = (ContentResource) object;
            File file = new File(missingResource.getValue());
            if (file.exists() == false) return;

            for (ContainerBase container : _allContainers.values()) {
                for (ContentProperty contentProperty : container.getProperties()) {
                    if ((contentProperty instanceof ContentResource) == false) continue;
                    ContentResource contentResource = (ContentResource) contentProperty;
                    // Every indexed container holding a resource with the same hash is notified
                    // under that property's name, so views bound to it can reload the file.
                    if (contentResource.getHash().equals(missingResource.getHash()) == false) continue;
                    container.notify(contentResource.getName());
                }
            }
        }
    }

    //endregion

    //region IContentDataSource

    @Override
    public ContentContainer createContainerForType(String type) {

        // Three type names map to fixed classes: "Language" gives ContainerContent, "GeoFencing"
        // gives ContainerBeacon and "Photobooth" gives ContainerMoments.
        if (type.equals("Language")) return new ContainerContent();

        if ("GeoFencing".equals(type)) return new ContainerBeacon();

        if ("Photobooth".equals(type)) return new ContainerMoments();

        Class<?> cls = null;

        try {
            // Other types map by name: "Base" in ContainerBase's full class name is replaced by
            // the type. For example, "Session" gives the ContainerSession class in the same
            // package.
            cls = Class.forName(ContainerBase.class.getName().replace("Base", type));
        } catch (Exception e) {
        }

        if (cls != null) {
            try {
                return (ContainerBase) cls.newInstance();
            } catch (Exception e) {
            }
        }
        // An unknown type, or a class that cannot be created or cast, falls back to a plain
        // ContainerBase. Loading later hides that container.
        return new ContainerBase();
    }

    //endregion

    //region INotifyPropertyChange

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        super.propertyChange(evt);

        // Events that arrive after the model has been released are ignored.
        if (_model == null) return;

        if (evt.getSource() == _model.getUser()) {
            if (evt.getPropertyName().equals("metadatas")) {
                String categories = _model.getUser().getValueForMetadata(15);
                // Reloads only when the category value actually changed. Null to null and equal
                // strings are skipped, while null to a value, or the reverse, reloads.
                if (categories == null && _categoriesContentIsLoadedFor == null) return;
                if (categories != null && _categoriesContentIsLoadedFor != null && categories.equals(_categoriesContentIsLoadedFor)) return;
                loadContentAndUpdateTimeline(true);
            } else if (evt.getPropertyName().equals("isAuthenticated")) {
                // Losing authentication reloads, which clears the special containers and stops at
                // the authentication check.
                if (_model.getUser().getIsAuthenticated() == false) {
                    loadContentAndUpdateTimeline(true);
                }
            } else if (evt.getPropertyName().equals("state") &&
                    _model.getUser().getState() == ContainerLogin.StateCompleted) {
                // The completed user state also triggers a full reload.
                loadContentAndUpdateTimeline(true);
            }
        } else if (evt.getSource() == _model.getProject()) {
            if (evt.getPropertyName().equals("timestamp")) {
                // A timestamp set from outside is saved first, so that the reload restores the
                // same value from settings.
                baseHandlerSettingsSave(SettingsKeyTimestamp, String.valueOf(_model.getProject().getTimestamp()));
                loadContentAndUpdateTimeline(true);
            }
        }
    }

    //endregion
}
