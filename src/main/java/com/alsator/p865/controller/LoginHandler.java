/*
 * Drives the account setup wizard and the signed-in user's profile. The constructor restores the
 * active user and project from the local database, then listens to the user object, the stack of
 * opened containers and the completed-requests collection. Screens pushed onto the stack get
 * RelayCommands routed back to this handler in loadContainer and release them in unloadContainer.
 * Command clicks queue register, login, user, user-update and resource requests on the model;
 * their completions return through observableCollectionDidAddObject, which stores results and
 * calls handleNextUserState. That method saves the next state and then calls handleUserState,
 * which opens the screen for it, so state changes pass through these two methods in that order.
 */
package com.alsator.p865.controller;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.content.ContentContainer;
import com.content.ContentResource;
import com.alsator.p865.R;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.globals.Globals;
import com.alsator.p865.globals.Questions;
import com.alsator.p865.valueObjects.ContainerAgreement;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerDashboard;
import com.alsator.p865.valueObjects.ContainerHelp;
import com.alsator.p865.valueObjects.ContainerInbox;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerMessages;
import com.alsator.p865.valueObjects.ContainerProfile;
import com.alsator.p865.valueObjects.ContainerProject;
import com.alsator.p865.valueObjects.ContainerRegister;
import com.alsator.p865.valueObjects.ContainerSynchronization;
import com.alsator.p865.valueObjects.ContainerUser;
import com.alsator.p865.valueObjects.ContainerUsers;
import com.alsator.p865.valueObjects.ContainerWebsite;
import com.alsator.p865.valueObjects.ContainerWizardBase;
import com.alsator.p865.valueObjects.ContainerWizardBluetooth;
import com.alsator.p865.valueObjects.ContainerWizardProjects;
import com.alsator.p865.valueObjects.ContainerWizardPush;
import com.alsator.p865.valueObjects.ContainerWizardStorage;
import com.alsator.p865.valueObjects.ContainerWizardStorageDenied;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.valueObjects.RequestBase;
import com.alsator.p865.valueObjects.RequestLogin;
import com.alsator.p865.valueObjects.RequestRegister;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.valueObjects.RequestResourceUpload;
import com.alsator.p865.valueObjects.RequestUser;
import com.alsator.p865.valueObjects.RequestUserUpdate;

import ftcore.valueObjects.FTResponseResource;

import java.beans.PropertyChangeEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/**
 * Builds on ResourceBaseHandler, from which it uses the shared _model, _database, settings
 * storage, permission helpers and commandDispose; it registers itself as property, collection,
 * stack, relay command and dialog click listener.
 */
public class LoginHandler extends ResourceBaseHandler {

    private final String SharedPreferencesKey = "LoginHandlerSharedPreferencesKey";

    private final String UserDefaultsKeyIsFirstStart = "b0c32fe0-b40d-4dc9-9dc0-219ea4c5ac45";

    /**
     * Settings key under which the server URL from a successful login is saved; loadActiveProject
     * reads it back into the model's project.
     */
    private final String SettingsKeyServerUrl = "ab344189-500f-46cc-ad93-9d10c225c8ca";
    /**
     * Settings key holding the time in whole seconds since the epoch of the last user or
     * user-update response; loadMetadataOnline skips a new fetch when fewer than 10 seconds have
     * passed since then.
     */
    private final String SettingsKeyLastTimestamp = "LoginHandlerLastProfileUpdate";

    /**
     * loadWebsite writes the user identifier under this key, or "0" when the identifier is null or
     * empty.
     */
    private final String PersonalizedWebsiteKeyUser = "u";   // u parameter in personalized website
    private final String PersonalizedWebsiteKeyProject = "p";   // p parameter in personalized website

    /**
     * These four values are the steps of handleProfileUpdateWithState: Save starts at 0, a
     * finished photo upload continues with 1, an update response carrying a user gives 2, and a
     * failure gives 3.
     */
    private final int ProfileUpdateStateUploadResource = 0;   // in register, first update upload resource, then metadata
    private final int ProfileUpdateStateUploadMetadata = 1;
    private final int ProfileUpdateStateUploadCompleted = 2;
    private final int ProfileUpdateStateUploadFailed = 3;

    /**
     * relayCommandExecute sets _alertViewCurrent to this before showing the logout confirmation,
     * so onClick knows the dialog buttons belong to logout; 0 means no dialog is pending.
     */
    private final int AlertViewTagLogout = 2;
    private int _alertViewCurrent = 0;

    /**
     * True while a photo download is queued, so downloadPhoto does not queue a second one; the
     * completion branch for RequestResource resets it.
     */
    private boolean _isDownloadingPhoto;
    /**
     * The synchronization screen currently loaded, or null; while it is set, each request added to
     * or removed from the request queue raises its total or done counter.
     */
    private ContainerSynchronization _synchronizationActive;
    /**
     * Delayed callback that waits 3 seconds after the request queue becomes empty before ending
     * the synchronization step; it is cancelled and replaced each time the queue empties again.
     */
    private Handler _synchronizationCompleteTimer;

    /**
     * The stored user and project are loaded before the listeners are attached, so the changes
     * made while loading do not reach this handler's propertyChange.
     */
    public LoginHandler() {
        super();

        loadActiveUser();

        // A user saved in the login step is reset to unknown and saved, so the next
        // handleUserState starts the wizard from the storage step instead of reopening the login
        // screen.
        if (_model.getUser().getState() == ContainerLogin.StateLogin)
        {
            _model.getUser().setState(ContainerLogin.StateUnknown);
            userBaseHandlerSaveUser(_model.getUser());
        }

        // Queues a photo download only if the user is authenticated and the photo file is missing
        // on disk; see downloadPhoto.
        downloadPhoto();

        _model.getUser().addPropertyChangeListener(this);
        _model.getOpenedContainers().addListener(this);
        _model.getCompletedRequests().addListener(this);
    }

    /**
     * Removes the three listeners added in the constructor before the base class disposes; the
     * listeners added per screen, such as the one on the request queue during synchronization, are
     * removed by their own unload methods.
     */
    @Override
    public void dispose() {
        _model.getUser().removePropertyChangeListener(this);
        _model.getOpenedContainers().removeListener(this);
        _model.getCompletedRequests().removeListener(this);
        super.dispose();
    }

    /**
     * Reads the identifier of the Users row flagged isActive=1 and loads that user into the model.
     * When no identifier is found, the user id becomes 0 and createGUID supplies a fresh
     * identifier, so a user that was never stored still has one.
     */
    private void loadActiveUser() {
        ArrayList<ContentValues> userFound;
        userFound = _database.select("Users", "isActive=1", new String[]{"identifier"});
        // When several rows are flagged active, only the first one returned is used.
        _model.getUser().setIdentifier(userFound.size() > 0 ? userFound.get(0).getAsString("identifier") : null);
        userBaseHandlerLoadUser(_model.getUser());

        if (_model.getUser().getIdentifier() == null) {
            _model.getUser().setUserId(0);
            _model.getUser().setIdentifier(createGUID());
        }

        // The project is reloaded with the user, so after a logout reset both reflect the same
        // database contents.
        loadActiveProject();
    }

    /**
     * Copies the first isActive=1 row of Projects into the model's project, or clears the project
     * when there is none; the server URL comes from settings separately from that row.
     */
    private void loadActiveProject() {
        ArrayList<ContentValues> projectFound;
        projectFound = _database.select("Projects", "isActive=1");
        updateProject(_model.getProject(), projectFound.size() > 0 ? projectFound.get(0) : null);
        _model.getProject().setServerUrl(baseHandlerSettingsLoad(SettingsKeyServerUrl));
    }

    /**
     * Clears the busy flags, wipes the database with _database.reset() and reloads the user and
     * project from what is left. The stack is popped back to the content container, and
     * handleNextUserState then moves on from whatever state the reloaded user has.
     */
    private void logoutActiveUser() {
        _model.getUser().setIsAuthenticating(false);
        _model.getUser().setIsLoading(false);

        _database.reset();
        loadActiveUser();

        // Popping before the next state is handled means the wizard screen chosen by
        // handleUserState is pushed onto the content container.
        _model.getOpenedContainers().popTo(_model.getContainerContent());

        handleNextUserState();
    }

    /**
     * Queues one RequestLogin with the login name and password typed into the model's user
     * container; the isAuthenticating flag turns further calls away until the RequestLogin
     * completion branch clears it.
     */
    private void loginActiveUser() {
        if (_model.getUser().getIsAuthenticating()) {
            return;
        }

        _model.getUser().setIsAuthenticating(true);

        RequestLogin request;
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Joins manufacturer and model unless the model already starts with the manufacturer; e.g.
        // manufacturer "M" with model "M 1" gives "M 1", with model "Z" gives "M Z".
        String deviceName = !model.startsWith(manufacturer) ? manufacturer + " " + model : model;
        // Authenticate using the username and password
        request = new RequestLogin();
        request.setIdentifier(_model.getUser().getLoginName());
        request.setPassword(_model.getUser().getLoginPassword());
        _model.getRequests().add(request);
    }

    /**
     * Queues a RequestResource for the user's photo only when the user is authenticated, no
     * download is running, the photo has a local path, and no file exists at that path. The
     * requested name is the photo hash, a dot and its extension, and the file is downloaded to
     * that local path.
     */
    private void downloadPhoto() {
        if (_model.getUser().getIsAuthenticated() == false) {
            return;
        }
        if (_isDownloadingPhoto) {
            return;
        }
        if (_model.getUser().getPhoto() == null || _model.getUser().getPhoto().getValue() == null) {
            return;
        }

        File filePhoto = new File(_model.getUser().getPhoto().getValue());
        if (filePhoto.exists()) {
            return;
        }

        // Set before queuing so a second call made before the response arrives returns early.
        _isDownloadingPhoto = true;
        RequestResource request = new RequestResource();
        request.setHashWithExtension(_model.getUser().getPhoto().getHash() + "." + _model.getUser().getPhoto().getExtension());
        request.setDownloadPath(filePhoto);
        // Being a listener of the request is how the completion branch recognizes it through
        // isListener and takes it out of the completed collection.
        request.addPropertyChangeListener(this);
        _model.getRequests().add(request);
    }

    /**
     * Queues a RequestUser to refresh the current user's data, with the given profile as context
     * or none when called on resume. It gives up when the profile belongs to another user, the
     * user is not authenticated, a refresh is already running, or the stored response time is less
     * than 10 seconds old; e.g. a stored 1000 with now at 1005 returns early, at 1010 it proceeds.
     */
    private void loadMetadataOnline(ContainerProfile containerProfile) {
        RequestUser request;

        if (containerProfile != null && containerProfile.getUserId() != _model.getUser().getUserId()) {
            return;
        }

        if (_model.getUser().getIsAuthenticated() == false) {
            return;
        }
        if (_model.getUser().getIsLoading()) {
            return;
        }
        int timestamp = 0;
        String timestampString = baseHandlerSettingsLoad(SettingsKeyLastTimestamp);
        if (timestampString != null) {
            // The stored text is written by the completion branch as an int count of seconds,
            // which Integer.valueOf parses back.
            timestamp = Integer.valueOf(timestampString);
        }
        // Seconds since the epoch, the same unit the completion branch stores.
        long timestampNow = new Date().getTime() / 1000;
        if (timestampNow - timestamp < 10) {
            return;
        }

        // The loading flag also serves as the guard above that stops a second refresh from being
        // queued.
        _model.getUser().setIsLoading(true);

        if (containerProfile != null) {
            containerProfile.setIsLoading(_model.getUser().getIsLoading());
        }

        request = new RequestUser();
        request.setContext(containerProfile);
        _model.getRequests().add(request);
    }

    /**
     * Moves the user one step through the order unknown, storage, register, login, projects, sync,
     * push, bluetooth, profile. From profile, or any state not listed, the wizard is marked
     * completed and the stack is popped down to its first container. The new state is saved before
     * handleUserState shows the matching screen, and handleUserState may call back here for steps
     * it skips.
     */
    private void handleNextUserState() {
        // Advance the setup wizard to its next step; any later step completes it (70)
        switch (_model.getUser().getState()) {
            case ContainerLogin.StateUnknown:
                _model.getUser().setState(ContainerLogin.StateStorage);
                break;
            case ContainerLogin.StateStorage:
                _model.getUser().setState(ContainerLogin.StateRegister);
                break;
            case ContainerLogin.StateRegister:
                _model.getUser().setState(ContainerLogin.StateLogin);
                break;
            case ContainerLogin.StateLogin:
                _model.getUser().setState(ContainerLogin.StateProjects);
                break;
            case ContainerLogin.StateProjects:
                _model.getUser().setState(ContainerLogin.StateSync);
                break;
            case ContainerLogin.StateSync:
                _model.getUser().setState(ContainerLogin.StatePush);
                break;
            case ContainerLogin.StatePush:
                _model.getUser().setState(ContainerLogin.StateBluetooth);
                break;
            case ContainerLogin.StateBluetooth:
                _model.getUser().setState(ContainerLogin.StateProfile);
                break;
            // Completion pops down to the bottom container, which removes every wizard screen
            // stacked above it.
            default:
                _model.getUser().setState(ContainerLogin.StateCompleted);
                userBaseHandlerSaveUser(_model.getUser());
                _model.getOpenedContainers().popTo(_model.getOpenedContainers().get(0));
                break;
        }

        // Saved on every transition so the app resumes at the same step after a restart; the
        // constructor treats a saved login step differently.
        userBaseHandlerSaveUser(_model.getUser());

        // Runs after saving so that a screen opened by handleUserState reads the new state.
        handleUserState();
    }

    /**
     * Opens the screen for the current state unless it is already on top of the stack. The storage
     * permission is checked first: without it, any state past storage shows the storage-denied
     * screen and stops there; with it, the project and files directories are created if missing
     * and a storage-denied screen on top is popped. Once the state is completed nothing more
     * happens.
     */
    private void handleUserState() {
        if (baseHandlerPermissionIsGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
            // The state values are ordered, so unknown and storage still reach the switch below
            // and the storage screen can ask for the permission.
            if (_model.getUser().getState() > ContainerLogin.StateStorage) {
                if ((_model.getOpenedContainers().peek() instanceof ContainerWizardStorageDenied) == false) {
                    _model.getUser().getCommandSelect().execute(ContainerWizardStorageDenied.class);
                }
                return;
            }
        } else {
            // Checked on every call while the permission is held, so directories removed in the
            // meantime are made again.
            if (_model.getProject().getDirectoryProject().exists() == false) {
                _model.getProject().getDirectoryProject().mkdirs();
            }
            
            if (Globals.directoryFiles().exists() == false) {
                Globals.directoryFiles().mkdirs();
            }

            if (_model.getOpenedContainers().peek() instanceof ContainerWizardStorageDenied) {
                _model.getOpenedContainers().pop();
            }
        }

        if (_model.getUser().getState() == ContainerLogin.StateCompleted) {
            return;
        }

        // Show the screen that belongs to the current wizard step
        switch (_model.getUser().getState()) {
            // Unknown has no screen of its own; handleNextUserState moves it to storage and calls
            // this method again.
            case ContainerLogin.StateUnknown: {
                handleNextUserState();
                break;
            }
            case ContainerLogin.StateStorage: {
                // The top-of-stack check keeps repeated calls, such as one on every resume, from
                // pushing the same screen twice.
                if ((_model.getOpenedContainers().peek() instanceof ContainerWizardStorage) == false) {
                    _model.getUser().getCommandSelect().execute(ContainerWizardStorage.class);
                }
            }
            break;
            case ContainerLogin.StateRegister: {
                if ((_model.getOpenedContainers().peek() instanceof ContainerRegister) == false) {
                    _model.getUser().getCommandSelect().execute(ContainerRegister.class);
                }
            }
            break;
            case ContainerLogin.StateLogin: {
                // The login step shows the model's own user container, so this check compares the
                // object itself rather than its class.
                if (_model.getOpenedContainers().peek() != _model.getUser()) {
                    _model.getUser().getCommandSelect().execute(_model.getUser());
                }
            }
            break;
            case ContainerLogin.StateProjects: {
                if ((_model.getOpenedContainers().peek() instanceof ContainerWizardProjects) == false) {
                    _model.getUser().getCommandSelect().execute(ContainerWizardProjects.class);
                }
            }
            break;
            case ContainerLogin.StateSync: {
                if ((_model.getOpenedContainers().peek() instanceof ContainerSynchronization) == false) {
                    _model.getUser().getCommandSelect().execute(ContainerSynchronization.class);
                }
            }
            break;
            case ContainerLogin.StatePush: {
                // This case and the next two compare the exact class, so a subclass instance on
                // top still leads to a new push, unlike the instanceof checks above.
                if (_model.getOpenedContainers().peek().getClass() != ContainerWizardPush.class) {
                    _model.getUser().getCommandSelect().execute(ContainerWizardPush.class);
                }
            }
            break;
            case ContainerLogin.StateBluetooth: {
                if (_model.getOpenedContainers().peek().getClass() != ContainerWizardBluetooth.class) {
                    _model.getUser().getCommandSelect().execute(ContainerWizardBluetooth.class);
                }
            }
            break;
            case ContainerLogin.StateProfile: {
                // Users with role id 6 skip the profile screen: handleNextUserState completes the
                // wizard, and the break leaves the switch before the profile would be opened.
                if (_model.getUser().getRoleId() == 6) {
                    handleNextUserState();
                    break;
                }
                if (_model.getOpenedContainers().peek().getClass() != ContainerProfile.class) {
                    _model.getUser().getCommandSelect().execute(ContainerProfile.class);
                }
            }
            break;
        }
    }

    /**
     * Runs one step of saving a profile. Step 0 uploads a newly picked photo if there is one,
     * otherwise falls through to step 1, which sends the metadata values, question answers and
     * photo as a RequestUserUpdate. The completion branches call back with 1 after the upload, 2
     * after an update response with a user, or 3 on failure; 2 and 3 clear the loading flags on
     * the model user and the container.
     */
    private void handleProfileUpdateWithState(ContainerProfile containerProfile, int state) {
        switch (state) {
            case ProfileUpdateStateUploadResource: {
                if (containerProfile.getPhotoImage() != null) {
                    // The picked image goes through saveImage and is then the upload path; the
                    // upload completion later renames that file to the path taken from the
                    // server's resource response.
                    saveImage(containerProfile.getPhotoImage());
                    _model.getUser().setIsLoading(true);
                    containerProfile.setIsLoading(true);
                    RequestResourceUpload request = new RequestResourceUpload();
                    request.setUploadPath(containerProfile.getPhotoImage());
                    request.addPropertyChangeListener(this);
                    // The profile rides along as context so the upload completion can continue
                    // with step 1 for the same container.
                    request.setContext(containerProfile);
                    _model.getRequests().add(request);
                    // The break is reached only when an upload was queued; without a new photo the
                    // case falls through and sends the metadata at once.
                    break;
                }
                // no break
            }
            case ProfileUpdateStateUploadMetadata: {
                _model.getUser().setIsLoading(true);
                containerProfile.setIsLoading(true);

                // This RequestUser only serves as the outer instance for creating its inner
                // ResponseUser, ResponseMetadata and ResponseQuestion objects; it is not queued.
                RequestUser request = new RequestUser();
                RequestUserUpdate requestUpdate = new RequestUserUpdate();
                requestUpdate.setUser(request.new ResponseUser());
                requestUpdate.getUser().setIsConfirmed(containerProfile.getIsConfirmed());

                ArrayList<RequestUser.ResponseMetadata> metadatas = new ArrayList<>();
                requestUpdate.getUser().setMetadatas(metadatas);
                // One entry per metadata definition on the profile, each carrying the value the
                // profile currently holds for that id.
                for (ContainerUser.Metadata metadata : containerProfile.getMetadatas()) {
                    RequestUser.ResponseMetadata responseMetadata = request.new ResponseMetadata();
                    metadatas.add(responseMetadata);
                    responseMetadata.setId(metadata.getId());
                    responseMetadata.setValue(containerProfile.getValueForMetadata(metadata.getId()));
                }
                ArrayList<RequestUser.ResponseQuestion> questions = new ArrayList<>();
                requestUpdate.getUser().setQuestions(questions);
                // Every question in the list is sent, hidden or not, each with the profile's
                // current answer for its identifier.
                for (ContainerUser.QuestionBase questionBase : containerProfile.getQuestions()) {
                    RequestUser.ResponseQuestion responseQuestion = request.new ResponseQuestion();
                    questions.add(responseQuestion);
                    responseQuestion.setIdentifier(questionBase.getIdentifier());
                    responseQuestion.setAnswer(containerProfile.getAnswerForQuestion(questionBase.getIdentifier()));
                }

                // The profile's current photo resource, which the upload branch replaces when a
                // new photo was sent, is converted to the ftcore form.
                requestUpdate.getUser().setPhoto(resourceContentToFTCore(containerProfile.getPhoto()));
                requestUpdate.setContext(containerProfile);
                _model.getRequests().add(requestUpdate);
                break;
            }

            case ProfileUpdateStateUploadCompleted: {
                _model.getUser().setIsLoading(false);
                containerProfile.setIsLoading(false);

                // Outside the wizard a finished save only closes the profile screen; inside it the
                // wizard moves on, which from the profile step completes it.
                if (_model.getUser().getState() == ContainerLogin.StateCompleted) {
                    if (_model.getOpenedContainers().peek() instanceof ContainerProfile) {
                        _model.getOpenedContainers().pop();
                    }
                } else {
                    handleNextUserState();
                }
                break;
            }

            case ProfileUpdateStateUploadFailed:
                // The profile screen stays open with its entries, so Save can be pressed again.
                Toast.makeText(getContext(), R.string.GeneralCouldNotCompleteAction, Toast.LENGTH_LONG).show();
                _model.getUser().setIsLoading(false);
                containerProfile.setIsLoading(false);
                break;
        }
    }

    /**
     * Back and home are disposed and replaced by commands routed to this handler, and register and
     * guest are added; unloadRegister disposes only the last two.
     */
    private void loadRegister(ContainerRegister container) {
        commandDispose(container.getCommandBack());
        container.setCommandBack(new RelayCommand(container, this));

        commandDispose(container.getCommandHome());
        container.setCommandHome(new RelayCommand(container, this));

        container.setCommandRegister(new RelayCommand(container, this));
        container.setCommandGuest(new RelayCommand(container, this));
    }

    private void unloadRegister(ContainerRegister container) {
        commandDispose(container.getCommandRegister());
        commandDispose(container.getCommandGuest());
    }

    /**
     * During the wizard back and home are replaced so this handler decides them; after completion
     * the existing ones stay. Listening to the container lets propertyChange re-evaluate the login
     * button as the fields change.
     */
    private void loadLogin(ContainerLogin container) {
        if (_model.getUser().getState() != ContainerLogin.StateCompleted) {
            commandDispose(container.getCommandBack());
            container.setCommandBack(new RelayCommand(container, this));

            commandDispose(container.getCommandHome());
            container.setCommandHome(new RelayCommand(container, this));
        }

        container.setCommandLogin(new RelayCommand(container, this));
        container.setCommandCode(new RelayCommand(container, this));

        container.addPropertyChangeListener(this);
    }

    /**
     * After releasing the login and code commands and the listener, the active user is loaded
     * again from the database into the model.
     */
    private void unloadLogin(ContainerLogin container) {
        commandDispose(container.getCommandLogin());
        commandDispose(container.getCommandCode());

        container.removePropertyChangeListener(this);

        loadActiveUser();
    }

    /**
     * Writes one server project as a Projects row; login stores all of them with isActive false,
     * while a user refresh marks only the one whose id matches the current project.
     */
    private void saveProject(RequestUser.ResponseProject responseProject, boolean isActive) {
        ContentValues item;
        item = new ContentValues();
        item.put("id", responseProject.getProjectId());
        item.put("identifier", responseProject.getIdentifier());
        item.put("name", responseProject.getName());
        item.put("isActive", isActive);
        item.put("startsOn", responseProject.getStartsOn());
        item.put("endsOn", responseProject.getEndsOn());
        item.put("color1", responseProject.getColor1());
        item.put("color2", responseProject.getColor2());
        item.put("location", responseProject.getLocation());
        item.put("supportsGamification", responseProject.getSupportsGamification());
        item.put("supportsQRCode", responseProject.getSupportsQRCodeScan());
        _database.save("Projects", item);
    }

    /**
     * Every field is cleared first, so a null row leaves no values from the previously loaded
     * project behind.
     */
    private void updateProject(ContainerProject project, ContentValues contentValues) {
        // Reset the values
        project.setProjectId(null);
        project.setIdentifier(null);
        project.setName(null);
        project.setLocation(null);
        project.setStartsOn(null);
        project.setEndsOn(null);
        project.setColor1(null);
        project.setColor2(null);
        project.setSupportsGamification(false);
        project.setSupportsQRCode(false);

        // Update the project
        if (contentValues != null) {
            project.setProjectId(contentValues.getAsInteger("id"));
            project.setIdentifier(contentValues.getAsString("identifier"));
            project.setName(contentValues.getAsString("name"));
            project.setColor1(contentValues.getAsString("color1"));
            project.setColor2(contentValues.getAsString("color2"));
            project.setLocation(contentValues.getAsString("location"));
            // Dates are stored as seconds since the epoch and 0 means no date; e.g. 86400 becomes
            // a Date at 86400000 ms. Casting to long before multiplying keeps the product from
            // overflowing int.
            Integer dateInt = contentValues.getAsInteger("startsOn");
            if (dateInt != null && dateInt != 0) {
                project.setStartsOn(new Date((long) dateInt * 1000));
            }
            dateInt = contentValues.getAsInteger("endsOn");
            if (dateInt != null && dateInt != 0) {
                project.setEndsOn(new Date((long) dateInt * 1000));
            }
            project.setSupportsGamification(contentValues.getAsBoolean("supportsGamification"));
            project.setSupportsQRCode(contentValues.getAsBoolean("supportsQRCode"));
        }
    }

    /**
     * Builds one ContainerProject per Projects row. With exactly one row that project is selected
     * at once, which activates it and advances the wizard, and no list is shown; otherwise the
     * projects become the screen's children.
     */
    private void loadProjects(ContainerWizardProjects container) {
        ArrayList<ContentValues> projects;
        ContainerProject content;

        commandDispose(container.getCommandHome());
        container.setCommandHome(new RelayCommand(container, this));

        commandDispose(container.getCommandBack());
        container.setCommandBack(new RelayCommand(container, this));

        ArrayList<ContentContainer> children = new ArrayList<>();
        projects = _database.select("Projects");
        for (ContentValues item : projects) {
            content = new ContainerProject();
            children.add(content);
            updateProject(content, item);
            BaseHandler.initializeContainerAll(content);
        }

        if (children.size() == 1) {
            // Automatically select if only one project was found
            selectContainer((ContainerBase) children.get(0));
        } else {
            container.setChildren(children);
        }
    }

    /**
     * Fills the profile with the current user's stored data, then loadUser with false adds
     * metadata and questions only if this profile is on top of the stack. Back and home are
     * replaced during the wizard, logout is added only after completion, and an online refresh is
     * tried only when requested and the wizard is completed.
     */
    private void loadProfile(ContainerProfile container, boolean hasToDownloadOnline) {
        container.setUserId(_model.getUser().getUserId());
        userBaseHandlerLoadUser(container);

        loadUser(container, false);

        if (_model.getUser().getState() != ContainerLogin.StateCompleted) {
            commandDispose(container.getCommandBack());
            container.setCommandBack(new RelayCommand(container, this));

            commandDispose(container.getCommandHome());
            container.setCommandHome(new RelayCommand(container, this));
        }

        if (_model.getUser().getState() == ContainerLogin.StateCompleted) {
            container.setCommandLogout(new RelayCommand(container, this));
        }

        container.setCommandSave(new RelayCommand(container, this));

        container.setCommandPhotoRemove(new RelayCommand(container, this));

        // Mirrors the user's loading flag, so a refresh started earlier still shows as busy on a
        // newly opened profile.
        container.setIsLoading(_model.getUser().getIsLoading());

        if (hasToDownloadOnline && _model.getUser().getState() == ContainerLogin.StateCompleted) {
            loadMetadataOnline(container);
        }

        // Attached last, so none of the loading above reaches propertyChange for this container.
        container.addPropertyChangeListener(this);
    }

    /**
     * Returns at once for a profile of another user or for user id 0, leaving its commands and
     * listener in place; otherwise releases what loadProfile set and loads the stored user data
     * into the container again.
     */
    private void unloadProfile(ContainerProfile container) {
        if (container.getUserId() != _model.getUser().getUserId()) {
            return;
        }
        if (container.getUserId() == 0) {
            return;
        }

        container.removePropertyChangeListener(this);

        if (_model.getUser().getState() != ContainerLogin.StateCompleted) {
            commandDispose(container.getCommandBack());
            commandDispose(container.getCommandHome());
        }

        commandDispose(container.getCommandLogout());

        commandDispose(container.getCommandSave());

        commandDispose(container.getCommandPhotoRemove());

        userBaseHandlerLoadUser(container);
    }

    /**
     * Builds the user's question list from the Questions table once, while it is still null, then
     * recomputes each question's visibility from its condition and clears answers of hidden
     * questions. Type ids 1 to 4 give select, date/time, input and text questions; rows with other
     * type ids are skipped.
     */
    private void updateQuestionsForUser(ContainerUser user) {
        if (user.getQuestions() == null) {
            Integer typeId;
            String identifier;

            {
                ArrayList<ContainerUser.QuestionBase> questions = new ArrayList<>();
                user.setQuestions(questions);


                ArrayList<ContentValues> listQuestions = _database.select("Questions");
                for (ContentValues dbQuestion : listQuestions) {
                    ContainerUser.QuestionBase question = null;

                    identifier = dbQuestion.getAsString("identifier");

                    typeId = dbQuestion.getAsInteger("typeId");
                    switch (typeId) {
                        case 1: {
                            question = user.new QuestionSelect();
                            ContainerUser.QuestionSelect questionSelect = (ContainerUser.QuestionSelect) question;
                            // A selectTypeId of 2 means multiple choice and any other value,
                            // including a missing column, single choice; calling equals on
                            // Integer.valueOf(2) avoids unboxing a null.
                            questionSelect.setType(Integer.valueOf(2).equals(dbQuestion.getAsInteger("selectTypeId")) ? Questions.selectTypes.Multi : Questions.selectTypes.Single);

                            // Single quotes in the identifier are doubled for the SQL string
                            // literal; e.g. a'b is matched as 'a''b'.
                            ArrayList<ContentValues> listAnswers = _database.select("QuestionsAnswers", "identifierQuestion='" + (identifier != null ? identifier.replace("'", "''") : null) + "'");
                            ArrayList<ContainerUser.QuestionAnswer> answers = new ArrayList<>();
                            questionSelect.setAnswers(answers);
                            for (ContentValues dbAnswer : listAnswers) {
                                ContainerUser.QuestionAnswer answer = user.new QuestionAnswer();
                                answers.add(answer);
                                answer.setIdentifier(dbAnswer.getAsString("identifier"));
                                answer.setText(dbAnswer.getAsString("text"));
                            }
                        }
                        break;

                        case 2: {
                            question = user.new QuestionDateTime();
                            ContainerUser.QuestionDateTime questionDateTime = (ContainerUser.QuestionDateTime) question;
                            // A dateTypeId of 2 gives date and time, any other value a date only.
                            questionDateTime.setType(Integer.valueOf(2).equals(dbQuestion.getAsInteger("dateTypeId")) ? Questions.dateTimeTypes.DateTime : Questions.dateTimeTypes.Date);
                        }
                        break;

                        case 3: {
                            question = user.new QuestionInput();
                            ContainerUser.QuestionInput questionInput = (ContainerUser.QuestionInput) question;
                            // An inputTypeId of 2 gives multi-line input, any other value
                            // single-line.
                            questionInput.setType(Integer.valueOf(2).equals(dbQuestion.getAsInteger("inputTypeId")) ? Questions.inputTypes.Multi : Questions.inputTypes.Single);
                            typeId = dbQuestion.getAsInteger("keyboardTypeId");
                            // A missing keyboardTypeId is treated as 0 and gets the default
                            // keyboard; 2, 3 and 4 choose numbers, mail and phone.
                            switch (typeId != null ? typeId : 0) {
                                case 2:
                                    questionInput.setKeyboardType(Questions.keyboardTypes.Numbers);
                                    break;
                                case 3:
                                    questionInput.setKeyboardType(Questions.keyboardTypes.Mail);
                                    break;
                                case 4:
                                    questionInput.setKeyboardType(Questions.keyboardTypes.Phone);
                                    break;
                                default:
                                    questionInput.setKeyboardType(Questions.keyboardTypes.Default);
                                    break;
                            }
                            break;
                        }

                        case 4: {
                            question = user.new QuestionText();
                        }
                        break;
                    }

                    // Rows whose type id matched no case leave question null and are dropped.
                    if (question == null) {
                        continue;
                    }

                    questions.add(question);
                    question.setIdentifier(identifier);
                    question.setText(dbQuestion.getAsString("text"));
                    question.setCondition(dbQuestion.getAsString("condition"));
                }
            }
        }

        // Update the visiblity status for all questions
        boolean hasChanged = false;
        // A condition is parts joined by AND, each of the form identifier=answer1,answer2. A part
        // holds when an earlier question with that identifier has an answer, split on ###, of
        // which some piece equals a listed answer; the question is visible only if all parts hold.
        // E.g. "Q1=a,b AND Q2=c" with Q1 answered "b###x" and Q2 answered "c" is visible.
        for (int indexQuestion = 0; indexQuestion < user.getQuestions().size(); indexQuestion++) {
            ContainerUser.QuestionBase question = user.getQuestions().get(indexQuestion);

            boolean isVisible = true;
            if (question.getCondition() != null && question.getCondition().length() > 0) {
                String[] splitConditionsAnd = TextUtils.split(question.getCondition(), "AND");
                isVisible = true;
                for (String oneConditionAnd : splitConditionsAnd) {
                    String[] splitConditionAnd = TextUtils.split(oneConditionAnd, "=");
                    String conditionIdentifier = splitConditionAnd[0].trim();
                    // Listed answers are trimmed, so spaces around the commas do not matter.
                    String[] conditionAnswers = TextUtils.split(splitConditionAnd[1], ",");
                    for (int indexAnswer = 0; indexAnswer < conditionAnswers.length; indexAnswer++) {
                        conditionAnswers[indexAnswer] = conditionAnswers[indexAnswer].trim();
                    }
                    // Parts with the identifier BU are decided by the loop over their listed
                    // values rather than by an earlier question's answer.
                    if (conditionIdentifier.equals("BU") == true) {
                        isVisible = false;
                        for (String userBu : conditionAnswers) {
                            if (userBu.equals(null)) {
                                isVisible = true;
                                break;
                            }
                        }
                    } else {
                        isVisible = false;
                        // Only questions before this one are searched, so a condition can refer
                        // only to questions earlier in the list; the search stops once a match
                        // makes the part hold.
                        for (int indexQuestionParent = 0; indexQuestionParent < indexQuestion; indexQuestionParent++) {
                            ContainerUser.QuestionBase questionParent = user.getQuestions().get(indexQuestionParent);
                            if (conditionIdentifier.equals(questionParent.getIdentifier())) {
                                String answerCurrent = user.getAnswerForQuestion(questionParent.getIdentifier());
                                if (answerCurrent != null) {
                                    String[] answerCurrentParts = TextUtils.split(answerCurrent, "###");
                                    for (String answerCurrentPart : answerCurrentParts) {
                                        for (String conditionAnswer : conditionAnswers) {
                                            if (conditionAnswer.equals(answerCurrentPart)) {
                                                isVisible = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                                if (isVisible) {
                                    break;
                                }
                            }
                        }
                    }

                    // The first part that fails settles the question as hidden.
                    if (isVisible == false) {
                        break;
                    }
                }
            }

            // The listener is detached while the answer is cleared so the change does not reach
            // propertyChange, which for a profile would enter this method again in the middle of
            // the loop.
            if (isVisible == false && user.getAnswerForQuestion(question.getIdentifier()) != null) {
                user.removePropertyChangeListener(this);
                user.setAnswerForQuestion(null, question.getIdentifier());
                user.addPropertyChangeListener(this);
            }

            if (question.getIsVisible() != isVisible) {
                question.setIsVisible(isVisible);
                hasChanged = true;
            }
        }
        // At most one new list is assigned per call, after the loop, however many questions
        // changed visibility.
        if (hasChanged) {
            // Force a property changed event
            user.setQuestions(new ArrayList<ContainerUser.QuestionBase>(user.getQuestions()));
        }
    }

    /**
     * Gives the user container an edit command and, when forced or when the container is on top of
     * the stack, reloads the metadata definitions from the Metadatas table and refreshes the
     * questions. The temporary profile built in propertyChange is not on the stack, which is why
     * that path passes true.
     */
    private void loadUser(ContainerUser user, boolean forceLoad) {
        user.setCommandEdit(new RelayCommand(user, this));

        if (forceLoad || _model.getOpenedContainers().peek() == user) {
            {
                ArrayList<ContainerUser.Metadata> metadatas = new ArrayList<>();
                ArrayList<ContentValues> listMetadatas = _database.select("Metadatas");
                for (ContentValues dbMetadata : listMetadatas) {
                    ContainerUser.Metadata metadata = user.new Metadata();
                    metadatas.add(metadata);
                    metadata.setId(dbMetadata.getAsInteger("id"));
                    metadata.setName(dbMetadata.getAsString("name"));
                }
                user.setMetadatas(metadatas);
            }

            updateQuestionsForUser(user);
        }
    }

    /**
     * Help screens get back, home and next only during the wizard; relayCommandCanExecute disables
     * back and home there, so next, which advances the wizard, is the way on.
     */
    private void loadHelp(ContainerHelp container) {
        if (_model.getUser().getState() != ContainerLogin.StateCompleted) {
            commandDispose(container.getCommandBack());
            container.setCommandBack(new RelayCommand(container, this));

            commandDispose(container.getCommandHome());
            container.setCommandHome(new RelayCommand(container, this));

            container.setCommandNext(new RelayCommand(container, this));
        }
    }

    private void unloadHelp(ContainerHelp container) {
        if (_model.getUser().getState() != ContainerLogin.StateCompleted) {
            commandDispose(container.getCommandBack());
            commandDispose(container.getCommandHome());
            commandDispose(container.getCommandNext());
        }
    }

    /**
     * Queues a RequestUser and starts counting: the total is the queue size at this moment,
     * including requests already waiting, and done starts at 0; e.g. two waiting requests plus
     * this one give a total of 3.
     */
    private void loadSynchronization(ContainerSynchronization container) {
        commandDispose(container.getCommandBack());
        container.setCommandBack(new RelayCommand(container, this));

        commandDispose(container.getCommandHome());
        container.setCommandHome(new RelayCommand(container, this));

        _model.getRequests().add(new RequestUser());
        _synchronizationActive = container;
        _synchronizationActive.setCountItemsTotal(_model.getRequests().size());
        _synchronizationActive.setCountItemsDone(0);

        // Attached after the RequestUser was added, so that request is counted once through size()
        // and not again by the add callback.
        _model.getRequests().addListener(this);
    }

    /**
     * Stops counting by dropping the queue listener and the active screen; a completion timer
     * already posted still runs, finds _synchronizationActive null and does nothing.
     */
    private void unloadSynchronization(ContainerSynchronization container) {
        commandDispose(container.getCommandBack());

        commandDispose(container.getCommandHome());

        _model.getRequests().removeListener(this);
        _synchronizationActive = null;
    }

    /**
     * For personalized pages only, cuts the path at an existing u parameter and appends u with the
     * user identifier and p with the project identifier, each "0" when null or empty. E.g.
     * "/page?x=1&u=9&y=2" becomes "/page?x=1&u=ID&p=PID", dropping everything after the old u,
     * including y.
     */
    private void loadWebsite(ContainerWebsite container) {
        if (container.getIsPersonalized() == false) {
            return;
        }

        String path = container.getPath();
        if (path == null) {
            return;
        }

        // Overwrite the "u" slug, if it could be found
        int positionU = path.indexOf("?" + PersonalizedWebsiteKeyUser + "=");
        // Only a u directly after ? or & counts, so a parameter such as menu= does not match.
        if (positionU < 0) positionU = path.indexOf("&" + PersonalizedWebsiteKeyUser + "=");
        if (positionU >= 0) {
            path = path.substring(0, positionU);
        }

        // Add new slug for user
        path += String.format("%s%s=%s",
                path.contains("?") ? "&" : "?",
                PersonalizedWebsiteKeyUser,
                _model.getUser().getIdentifier() != null && _model.getUser().getIdentifier().length() > 0 ? _model.getUser().getIdentifier() : "0");

        // Add new slug for project
        path += String.format("&%s=%s",
                PersonalizedWebsiteKeyProject,
                _model.getProject().getIdentifier() != null && _model.getProject().getIdentifier().length() > 0 ? _model.getProject().getIdentifier() : "0");

        container.setPath(path);
    }

    /**
     * Sets hasAgreed from the user's metadata value for the agreement's id, true only for the text
     * "1". The listener is detached during the set so propertyChange does not take it as a user
     * choice and send a profile update, and it is reattached only if it was attached before.
     */
    private void updateAgreement(ContainerAgreement container) {
        if (container.getMetadataId() == null) {
            return;
        }

        boolean hasPropertyChangeListerner = container.isListener(this);

        container.removePropertyChangeListener(this);

        container.setHasAgreed("1".equals(_model.getUser().getValueForMetadata(container.getMetadataId())));

        if (hasPropertyChangeListerner) {
            container.addPropertyChangeListener(this);
        }
    }

    /**
     * Runs for each container being loaded: the base class first, then profile and register
     * commands for every container, a replacement back and a skip command for wizard screens, and
     * one type-specific branch. The instanceof chain is ordered, and because ContainerProfile is
     * handled as a ContainerUser in loadProfile, its branch has to come before the ContainerUser
     * one to be reached.
     */
    @Override
    protected void loadContainer(ContainerBase container) {
        super.loadContainer(container);

        // Profile button
        container.setCommandProfile(new RelayCommand(container, this));

        // Sign out
        container.setCommandRegister(new RelayCommand(container, this));

        // In wizard, replace button back and add button skip
        if (container instanceof ContainerWizardBase) {
            commandDispose(container.getCommandBack());
            container.setCommandBack(new RelayCommand(container, this));

            ((ContainerWizardBase) container).setCommandSkip(new RelayCommand(container, this));
        }

        if (container instanceof ContainerWizardStorage) {
            ((ContainerWizardStorage) container).setCommandNext(new RelayCommand(container, this));
        } else if (container instanceof ContainerWizardStorageDenied) {
            ((ContainerWizardStorageDenied) container).setCommandNext(new RelayCommand(container, this));
            // On the storage-denied screen the skip command is disposed and set to null, leaving
            // next, which opens the app's system settings.
            commandDispose(((ContainerWizardStorageDenied) container).getCommandSkip());
            ((ContainerWizardStorageDenied) container).setCommandSkip(null);
        } else if (container instanceof ContainerRegister) {
            loadRegister((ContainerRegister) container);
        } else if (container instanceof ContainerLogin) {
            loadLogin((ContainerLogin) container);
        } else if (container instanceof ContainerWizardProjects) {
            loadProjects((ContainerWizardProjects) container);
        } else if (container instanceof ContainerProfile) {
            loadProfile((ContainerProfile) container, true);
        } else if (container instanceof ContainerUser) {
            loadUser((ContainerUser) container, false);
        } else if (container instanceof ContainerHelp) {
            loadHelp((ContainerHelp) container);
        } else if (container instanceof ContainerSynchronization) {
            loadSynchronization((ContainerSynchronization) container);
        } else if (container instanceof ContainerWebsite) {
            loadWebsite((ContainerWebsite) container);
        } else if (container instanceof ContainerAgreement) {
            updateAgreement((ContainerAgreement) container);
            // The listener is attached after hasAgreed has been set, so the initial value does not
            // start a profile update.
            container.addPropertyChangeListener(this);
        }
    }

    /**
     * Releases the commands that loadContainer created, using the same ordered instanceof chain;
     * the next commands and the user edit command are also set to null after disposal.
     */
    @Override
    protected void unloadContainer(ContainerBase container) {
        super.unloadContainer(container);

        // Profile button
        commandDispose(container.getCommandProfile());
        // Sign out
        commandDispose(container.getCommandRegister());

        // In wizard, dispose buttons back and skip
        if (container instanceof ContainerWizardBase) {
            commandDispose(container.getCommandBack());
            commandDispose(((ContainerWizardBase) container).getCommandSkip());
        }

        if (container instanceof ContainerWizardStorage) {
            commandDispose(((ContainerWizardStorage) container).getCommandNext());
            ((ContainerWizardStorage) container).setCommandNext(null);
        } else if (container instanceof ContainerWizardStorageDenied) {
            commandDispose(((ContainerWizardStorageDenied) container).getCommandNext());
            ((ContainerWizardStorageDenied) container).setCommandNext(null);
        } else if (container instanceof ContainerRegister) {
            unloadRegister((ContainerRegister) container);
        } else if (container instanceof ContainerLogin) {
            unloadLogin((ContainerLogin) container);
        } else if (container instanceof ContainerWizardProjects) {
            unloadProjects((ContainerWizardProjects) container);
        } else if (container instanceof ContainerProfile) {
            unloadProfile((ContainerProfile) container);
        } else if (container instanceof ContainerUser) {
            commandDispose(((ContainerUser) container).getCommandEdit());
            ((ContainerUser) container).setCommandEdit(null);
        } else if (container instanceof ContainerHelp) {
            unloadHelp((ContainerHelp) container);
        } else if (container instanceof ContainerSynchronization) {
            unloadSynchronization((ContainerSynchronization) container);
        } else if (container instanceof ContainerWebsite) {
            unloadWebsite((ContainerWebsite) container);
        } else if (container instanceof ContainerAgreement) {
            container.removePropertyChangeListener(this);
        }
    }

    /**
     * Project entries in the wizard list are always selectable; any other container is left to the
     * base handler.
     */
    @Override
    public boolean canSelectContainer(ContainerBase container) {
        if (container instanceof ContainerProject) {
            return true;
        }

        return super.canSelectContainer(container);
    }

    /**
     * Selecting a project flags its row active, reloads the model project from the database, marks
     * the user authenticated and advances the wizard. A project id not found in the table changes
     * nothing, yet true is still returned, so the base handler never handles projects.
     */
    @Override
    public boolean selectContainer(ContainerBase container) {
        ArrayList<ContentValues> projectFound;
        ContentValues item;

        if (container instanceof ContainerProject) {
            ContainerProject project = (ContainerProject) container;
            projectFound = _database.select("Projects", "id=" + project.getProjectId());
            if (projectFound.size() > 0) {
                item = projectFound.get(0);
                item.put("isActive", true);
                _database.save("Projects", item, "id=" + project.getProjectId());

                loadActiveProject();

                // The user counts as authenticated from the project choice on; downloadPhoto and
                // loadMetadataOnline both wait for this flag.
                _model.getUser().setIsAuthenticated(true);
                handleNextUserState();
            }
            return true;
        }

        return super.selectContainer(container);
    }

    /**
     * An answer to the storage permission in the storage step advances the wizard whether it was
     * granted or not; if it was refused, handleUserState then shows the denied screen because the
     * state is past storage.
     */
    @Override
    protected void baseHandlerPermissionResult(String permission, boolean granted) {
        super.baseHandlerPermissionResult(permission, granted);

        if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) == true) {
            if (_model.getUser().getState() == ContainerLogin.StateStorage) {
                handleNextUserState();
            }
        }
    }

    /**
     * On each resume, tries a throttled online refresh with no profile context and re-applies the
     * current step, which also picks up a storage permission changed in the system settings.
     */
    @Override
    public void applicationDidResume() {
        super.applicationDidResume();

        loadMetadataOnline(null);
        handleUserState();
    }

    /**
     * Decides whether commands created by this handler are enabled and passes the rest to the base
     * handler. Checks run in order and the first matching command returns; a command not matched
     * in its branch reaches the base call at the end.
     */
    @Override
    public boolean relayCommandCanExecute(RelayCommand command, Object parameter) {

        ContainerBase container = (ContainerBase) command.getObject();

        if (command == container.getCommandProfile()) {
            // Profile is disabled only while the dashboard itself is on top of the stack.
            return _model.getOpenedContainers().peek().getClass() != ContainerDashboard.class;
        }

        // On the register screen this command drops through to the checks below; on any other
        // screen it acts as sign-out and gives false for every role id but 6.
        if (command == container.getCommandRegister()) {
            if (command.getObject() instanceof ContainerRegister) {
                // In Register screen
            } else {
                // Sign out
                if (_model.getUser().getRoleId() != 6) {
                    return false;
                }

                // Users with role 6 can only sign out in a few screens
                return (command.getObject() instanceof ContainerInbox
                        || command.getObject() instanceof ContainerDashboard
                        || command.getObject() instanceof ContainerProfile);
            }
        }

        // Skip is enabled on any wizard screen it belongs to.
        if (command.getObject() instanceof ContainerWizardBase && command == ((ContainerWizardBase) command.getObject()).getCommandSkip()) {
            return true;
        }
        if (container instanceof ContainerWizardStorage) {
            if (command == ((ContainerWizardStorage) container).getCommandNext()) {
                return true;
            }
        } else if (container instanceof ContainerWizardStorageDenied) {
            if (command == ((ContainerWizardStorageDenied) container).getCommandNext()) {
                return true;
            }
        } else if (command.getObject() instanceof ContainerRegister) {
            // Buttons in ContainerRegister
            ContainerRegister object = (ContainerRegister) command.getObject();
            // Register needs a non-empty login name and no request running; guest only needs no
            // request running.
            if (command == object.getCommandRegister()) {
                if (object.getIsLoading()) {
                    return false;
                }
                return !(object.getLoginName() == null || object.getLoginName().length() == 0);
            }
            if (command == object.getCommandGuest()) {
                return !object.getIsLoading();
            }
        } else if (command.getObject() instanceof ContainerLogin) {
            // Buttons in ContainerLogin
            ContainerLogin object = (ContainerLogin) command.getObject();
            if (command == object.getCommandLogin()) {
                // Login is enabled only on the model's own user container, while no login is in
                // progress, and with both name and password non-empty; propertyChange re-evaluates
                // this when the fields change.
                if (object != _model.getUser()) {
                    return false;
                }
                if (object.getIsAuthenticating()) {
                    return false;
                }
                return !((object.getLoginPassword() == null || object.getLoginPassword().length() == 0)
                        || (object.getLoginName() == null || object.getLoginName().length() == 0));
            }
            // The code command stays usable unless a login is in progress.
            if (command == object.getCommandCode()) {
                return !object.getIsAuthenticating();
            }
        } else if (command.getObject() instanceof ContainerProfile) {
            // Buttons in ContainerProfile
            ContainerProfile object = (ContainerProfile) command.getObject();
            if (command == object.getCommandSave()) {
                return true;
            } else if (command == object.getCommandLogout()) {
                return _model.getUser().getState() == ContainerLogin.StateCompleted;
            } else if (command == object.getCommandPhotoImport()) {
                return true;
            } else if (command == object.getCommandPhotoRemove()) {
                // Remove is offered only while a picked image or a stored photo exists.
                return object.getPhotoImage() != null || object.getPhoto() != null;
            }
        } else if (command.getObject() instanceof ContainerUser) {
            // Buttons in ContainerUser
            ContainerUser object = (ContainerUser) command.getObject();
            if (command == object.getCommandEdit()) {
                // Edit only allowed if this is current user
                return object.getUserId() > 0 && object.getUserId() == _model.getUser().getUserId();
            }
        } else if (command.getObject() instanceof ContainerHelp) {
            // Buttons in ContainerHelp
            ContainerHelp object = (ContainerHelp) command.getObject();
            if (command == object.getCommandBack()) {
                return false;
            }
            if (command == object.getCommandHome()) {
                return false;
            }
            if (command == object.getCommandNext()) {
                return true;
            }
        }

        return super.relayCommandCanExecute(command, parameter);
    }

    /**
     * The base handler runs its part first, then this method dispatches in the same order as
     * relayCommandCanExecute: profile, sign-out, skip, then one branch by container type.
     */
    @Override
    public void relayCommandExecute(RelayCommand command, Object parameter) {
        super.relayCommandExecute(command, parameter);

        ContainerBase container = (ContainerBase) command.getObject();

        if (command == container.getCommandProfile()) {
            // Profile first runs the container's home command, then shows the dashboard.
            container.getCommandHome().execute(null);
            showContainerWithClass(ContainerDashboard.class);
        } else if (command == container.getCommandRegister()) {
            if (command.getObject() instanceof ContainerRegister) {
                // In Register screen
            } else {
                // Sign out
                logoutActiveUser();
            }
        }

        if (command.getObject() instanceof ContainerWizardBase && command == ((ContainerWizardBase) command.getObject()).getCommandSkip()) {
            // Skip jumps to the next step without doing the current one, e.g. from push straight
            // to bluetooth.
            handleNextUserState();
        }
        if (container instanceof ContainerWizardStorage) {
            if (command == ((ContainerWizardStorage) container).getCommandNext()) {
                // Without the permission, next asks for it and the answer arrives in
                // baseHandlerPermissionResult, which advances; with it already held the wizard
                // advances at once.
                if (baseHandlerPermissionIsGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE) == false) {
                    baseHandlerPermissionRequest(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    handleNextUserState();
                }
            }
        } else if (container instanceof ContainerWizardStorageDenied) {
            if (command == ((ContainerWizardStorageDenied) container).getCommandNext()) {
                // Opens this app's details page in the system settings; a permission granted there
                // is noticed by handleUserState when the app resumes.
                Intent intent = new Intent();
                intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package",
                        getContext().getPackageName(), null);
                intent.setData(uri);
                getContext().startActivity(intent);
            }
        } else if (command.getObject() instanceof ContainerRegister) {
            // Buttons in ContainerRegister
            ContainerRegister object = (ContainerRegister) command.getObject();
            if (command == object.getCommandRegister()) {
                // The loading flag disables both register buttons until the RequestRegister
                // completion branch clears it.
                object.setIsLoading(true);
                RequestRegister request = new RequestRegister();
                request.setIdentifier(object.getLoginName());
                request.setContext(object);
                _model.getRequests().add(request);
            } else if (command == object.getCommandGuest()) {
                object.setIsLoading(true);
                RequestRegister request = new RequestRegister();
                // A guest request carries no identifier; its response is turned directly into a
                // login.
                request.setGuest(true);
                request.setContext(object);
                _model.getRequests().add(request);
            }
        } else if (command.getObject() instanceof ContainerLogin) {
            // Buttons in ContainerLogin
            ContainerLogin object = (ContainerLogin) command.getObject();
            if (command == object.getCommandLogin()) {
                loginActiveUser();
            } else if (command == object.getCommandCode()) {
                // Code entry restarts the wizard: all containers above the bottom one are popped
                // and the state goes back to unknown, which handleUserState moves on to storage.
                while (_model.getOpenedContainers().size() > 1) {
                    _model.getOpenedContainers().pop();
                }
                _model.getUser().setState(ContainerLogin.StateUnknown);
                handleUserState();
            }
        } else if (command.getObject() instanceof ContainerProfile) {
            // Buttons in ContainerProfile
            ContainerProfile object = (ContainerProfile) command.getObject();
            if (command == object.getCommandSave()) {
                // Save starts the chain at the upload step; with no newly picked photo it falls
                // through to the metadata upload immediately.
                handleProfileUpdateWithState(object, ProfileUpdateStateUploadResource);
            } else if (command == object.getCommandLogout()) {
                // The tag tells onClick that the dialog buttons belong to logout; this handler is
                // the click listener for both of them.
                _alertViewCurrent = AlertViewTagLogout;
                new AlertDialog.Builder(getContext())
                        .setMessage(getContext().getResources().getString(R.string.ProfileLogoutConfirmText))
                        .setPositiveButton(getContext().getResources().getString(R.string.Logout), this)
                        .setNegativeButton(getContext().getResources().getString(R.string.Cancel), this)
                        .show();
            } else if (command == object.getCommandPhotoImport()) {

            } else if (command == object.getCommandPhotoRemove()) {
                // Once both are null, the can-execute check for this command returns false.
                object.setPhotoImage(null);
                object.setPhoto(null);
            }
        } else if (command.getObject() instanceof ContainerUser) {
            // Buttons in ContainerUser
            if (command == ((ContainerUser) command.getObject()).getCommandEdit()) {
                // Edit pushes a fresh profile, which loadContainer fills with the current user's
                // data; the can-execute check already limits edit to the current user's own
                // container.
                _model.getOpenedContainers().push(BaseHandler.initializeContainerAll(new ContainerProfile()));
            }
        } else if (command.getObject() instanceof ContainerHelp) {
            // Buttons in ContainerHelp
            ContainerHelp object = (ContainerHelp) command.getObject();
            if (command == object.getCommandNext()) {
                handleNextUserState();
            }
        }
    }

    /**
     * Handles two collections: additions to the request queue raise the synchronization total, and
     * requests arriving in the completed collection are processed by type. The upload and download
     * branches take only requests this handler listens to and leave others in the collection.
     */
    @Override
    public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object) {
        super.observableCollectionDidAddObject(collection, object);
        if (collection == _model.getRequests()) {
            if (_synchronizationActive != null) {
                _synchronizationActive.setCountItemsTotal(_synchronizationActive.getCountItemsTotal() + 1);
            }
        } else if (collection == _model.getCompletedRequests()) {
            if (object instanceof RequestRegister) {
                // Removed before anything else, so the early returns below still take it out of
                // the completed collection.
                collection.remove(object);

                RequestRegister request = (RequestRegister) object;
                ContainerRegister container = (ContainerRegister) request.getContext();
                // A response for a register screen that is no longer on top is dropped without
                // clearing its loading flag.
                if (_model.getOpenedContainers().peek() != container) {
                    return;
                }
                container.setIsLoading(false);
                // A null response or any nonzero status counts as the server being unavailable.
                if (request.getResponse() == null || request.getResponse().getStatusCode() != 0) {
                    Toast.makeText(getContext(), R.string.GeneralServerNotAvailable, Toast.LENGTH_LONG).show();
                    return;
                }
                // A named registration only stores the login name and moves on to the login step,
                // where the password is entered.
                if (request.getIsGuest() == false) {
                    // Just saving the login name
                    _model.getUser().setLoginName(request.getIdentifier());
                    handleNextUserState();
                    return;
                } else if (request.getResponse() instanceof RequestUser.ResponseUser) {
                    // Save guest credentials and try login immediately
                    _model.getUser().setState(ContainerLogin.StateLogin);
                    userBaseHandlerSaveUser(_model.getUser());

                    RequestLogin requestLogin = new RequestLogin();
                    requestLogin.setResponse(request.getResponse());
                    observableCollectionDidAddObject(collection, requestLogin);
                    return;
                }
                // Reached for a guest response that is not a user response.
                Toast.makeText(getContext(), R.string.GeneralServerNotAvailable, Toast.LENGTH_LONG).show();
            } else if (object instanceof RequestLogin) {
                collection.remove(object);

                RequestLogin request = (RequestLogin) object;
                ContainerProfile container = (ContainerProfile) request.getContext();
                if (container != null) {
                    container.setIsLoading(false);
                }
                // Login completion clears both busy flags before checking the result, so the login
                // button becomes usable again on any outcome.
                _model.getUser().setIsLoading(false);
                _model.getUser().setIsAuthenticating(false);
                if (request.getResponse() == null) {
                    Toast.makeText(getContext(), R.string.GeneralServerNotAvailable, Toast.LENGTH_LONG).show();
                    return;
                }
                if (request.getResponse() instanceof RequestUser.ResponseUser) {
                    // The database is reset for any user response; success needs status 0 and at
                    // least one project, and anything else ends at the wrong-login toast.
                    _database.reset();
                    RequestUser.ResponseUser response = (RequestUser.ResponseUser) request.getResponse();
                    if (response.getStatusCode() == 0 && response.getProjects() != null && response.getProjects().size() > 0) {
                        baseHandlerSettingsSave(SettingsKeyServerUrl, response.getServerUrl());
                        // Detached before the id and identifier are written, so these changes do
                        // not reach propertyChange.
                        _model.getUser().removePropertyChangeListener(this);
                        _model.getUser().setUserId(response.getUserId());
                        _model.getUser().setIdentifier(response.getIdentifier());
                        for (RequestUser.ResponseProject responseProject : response.getProjects()) {
                            // Every project is stored inactive; the next step lets the user pick
                            // one, or loadProjects selects it when there is exactly one.
                            saveProject(responseProject, false);
                        }
                        handleNextUserState();
                        return;
                    }
                }
                Toast.makeText(getContext(), R.string.LoginDataWrongText, Toast.LENGTH_LONG).show();
            } else if (object instanceof RequestUser || object instanceof RequestUserUpdate) {
                collection.remove(object);

                // Stores the current time in whole seconds for the 10-second throttle in
                // loadMetadataOnline, then clears the busy flags on the model user and on visible
                // profiles of that user.
                baseHandlerSettingsSave(SettingsKeyLastTimestamp, String.valueOf((int) (new Date().getTime() / 1000)));
                ArrayList<ContainerProfile> containerVisibleProfiles = getVisibleContainersOfClass(ContainerProfile.class);

                _model.getUser().setIsLoading(false);
                for (ContainerProfile container : containerVisibleProfiles) {
                    if (container.getUserId() == _model.getUser().getUserId()) {
                        container.setIsLoading(false);
                    }
                }

                RequestBase request = (RequestBase) object;
                if (request.getResponse() instanceof RequestUser.ResponseUser) {
                    RequestUser.ResponseUser response = (RequestUser.ResponseUser) request.getResponse();
                    // Status 1 or 2 in a user response logs the user out, which wipes the local
                    // database.
                    if (response.getStatusCode() == 1 || response.getStatusCode() == 2) {
                        logoutActiveUser();
                        return;
                    }

                    ContentValues item;
                    {
                        // Metadata definitions, questions and answers are replaced wholesale: each
                        // table is emptied and refilled from the response.
                        _database.remove("Metadatas");
                        for (RequestUser.ResponseMetadata responseMetadata : response.getMetadatas()) {
                            item = new ContentValues();
                            item.put("id", responseMetadata.getId());
                            item.put("name", responseMetadata.getName());
                            _database.save("Metadatas", item);
                        }
                    }
                    {
                        _database.remove("Questions");
                        _database.remove("QuestionsAnswers");
                        for (RequestUser.ResponseQuestion responseQuestion : response.getQuestions()) {
                            item = new ContentValues();
                            item.put("identifier", responseQuestion.getIdentifier());
                            item.put("text", responseQuestion.getText());
                            item.put("typeId", responseQuestion.getTypeId());
                            item.put("condition", responseQuestion.getCondition());
                            // Optional type ids are stored only when positive, so a missing value
                            // later reads as null and updateQuestionsForUser falls back to its
                            // defaults.
                            if (responseQuestion.getSelectTypeId() != null && responseQuestion.getSelectTypeId() > 0) {
                                item.put("selectTypeId", responseQuestion.getSelectTypeId());
                            }
                            if (responseQuestion.getDateTypeId() != null && responseQuestion.getDateTypeId() > 0) {
                                item.put("dateTypeId", responseQuestion.getDateTypeId());
                            }
                            if (responseQuestion.getKeyboardTypeId() != null && responseQuestion.getKeyboardTypeId() > 0) {
                                item.put("keyboardTypeId", responseQuestion.getKeyboardTypeId());
                            }
                            if (responseQuestion.getInputTypeId() != null && responseQuestion.getInputTypeId() > 0) {
                                item.put("inputTypeId", responseQuestion.getInputTypeId());
                            }
                            _database.save("Questions", item);

                            if (responseQuestion.getAnswers() != null) {
                                for (RequestUser.ResponseQuestionAnswer responseQuestionAnswer : responseQuestion.getAnswers()) {
                                    item = new ContentValues();
                                    item.put("identifier", responseQuestionAnswer.getIdentifier());
                                    item.put("text", responseQuestionAnswer.getText());
                                    // Each answer row keeps its question's identifier, which
                                    // updateQuestionsForUser uses to select the answers of a
                                    // question.
                                    item.put("identifierQuestion", responseQuestion.getIdentifier());
                                    _database.save("QuestionsAnswers", item);
                                }
                            }
                        }
                    }

                    // The response is copied into the model user and saved before the projects are
                    // rewritten.
                    userBaseHandlerCopyUser(response, _model.getUser());
                    userBaseHandlerSaveUser(_model.getUser());

                    // All project rows are rewritten, keeping the active flag only on the one
                    // whose id equals the current project's, and the model project is reloaded
                    // from them.
                    _database.remove("Projects");
                    for (RequestUser.ResponseProject responseProject : response.getProjects()) {
                        saveProject(responseProject, responseProject.getProjectId() == _model.getProject().getProjectId());
                    }
                    loadActiveProject();

                    // The copied user may carry a different photo, so the download check runs
                    // again.
                    downloadPhoto();

                    // Every visible profile is reloaded from the saved data, and visible
                    // agreements take their flag from the new metadata.
                    for (ContainerProfile container : containerVisibleProfiles) {
                        userBaseHandlerLoadUser(container);
                    }

                    ArrayList<ContainerAgreement> containerAgreements = getVisibleContainersOfClass(ContainerAgreement.class);
                    for (ContainerAgreement container : containerAgreements) {
                        updateAgreement(container);
                    }

                    // Finish the profile update
                    if (request instanceof RequestUserUpdate) {
                        handleProfileUpdateWithState((ContainerProfile) request.getContext(), ProfileUpdateStateUploadCompleted);
                    }

                    return;
                }

                // Profile update failed
                if (request instanceof RequestUserUpdate) {
                    handleProfileUpdateWithState((ContainerProfile) request.getContext(), ProfileUpdateStateUploadFailed);
                }
            } else if (object instanceof RequestResourceUpload) {
                RequestResourceUpload request = (RequestResourceUpload) object;
                // Uploads without this handler as listener are left in the collection.
                if (request.isListener(this) == false) {
                    return;
                }
                collection.remove(request);

                if (request.getResponse() instanceof FTResponseResource) {
                    if (request.getContext() instanceof ContainerProfile) {
                        // The server's resource description gives the local path for the photo;
                        // any file already there is deleted and the uploaded image file is moved
                        // into its place with renameTo.
                        ContentResource photo = resourceFTCoreToContent((FTResponseResource) request.getResponse());
                        File photoFile = new File(photo.getValue());
                        if (photoFile.exists()) {
                            photoFile.delete();
                        }
                        request.getUploadPath().renameTo(photoFile);

                        _model.getUser().setPhoto(photo);

                        // Refresh all visible profile containers
                        ArrayList<ContainerProfile> containerProfiles = getVisibleContainersOfClass(ContainerProfile.class);
                        for (ContainerProfile container : containerProfiles) {
                            // Only visible profiles whose user id equals the request's user id get
                            // the new photo.
                            if (container.getUserId() == request.getUserId()) {
                                container.setPhoto(_model.getUser().getPhoto());
                            }
                        }

                        // With the photo in place, the chain continues with the metadata step for
                        // the same profile.
                        handleProfileUpdateWithState((ContainerProfile) request.getContext(), ProfileUpdateStateUploadMetadata);
                    }
                } else {
                    // Photo upload failed
                    handleProfileUpdateWithState((ContainerProfile) request.getContext(), ProfileUpdateStateUploadFailed);
                }
            } else if (object instanceof RequestResource) {
                RequestResource request = (RequestResource) object;
                if (request.isListener(this) == false) {
                    return;
                }
                collection.remove(object);

                // Only downloads that carry a user id refresh profiles; a status of 0 makes each
                // visible profile of that user announce its Photo property again so views redraw
                // it.
                if (request.getUserId() != null) {
                    if (request.getResponse() != null) {
                        if (request.getResponse().getStatusCode() == 0) {
                            // Refresh all visible profile containers
                            ArrayList<ContainerProfile> containerProfiles = getVisibleContainersOfClass(ContainerProfile.class);
                            for (ContainerProfile container : containerProfiles) {
                                if (container.getUserId() == request.getUserId()) {
                                    container.notify("Photo");
                                }
                            }
                        }
                    }
                }

                // Cleared for each finished download this handler listens to, success or not, so a
                // later downloadPhoto can try again while the file is still missing.
                _isDownloadingPhoto = false;
            }
        }
    }

    /**
     * Each request leaving the queue during synchronization counts as done. When the queue becomes
     * empty a 3-second timer is started again; if it fires with the screen still active and the
     * queue still empty, synchronization ends and the wizard advances. A request added in between
     * keeps the step open until the queue empties again.
     */
    @Override
    public void observableCollectionDidRemoveObject(ObservableCollection<Object> collection, Object object) {
        super.observableCollectionDidRemoveObject(collection, object);
        if (collection == _model.getRequests()) {
            if (_synchronizationActive != null) {
                _synchronizationActive.setCountItemsDone(_synchronizationActive.getCountItemsDone() + 1);
                if (_model.getRequests().size() == 0) {
                    if (_synchronizationCompleteTimer != null) {
                        // Cancels a timer posted earlier so that only the latest time the queue
                        // emptied counts.
                        _synchronizationCompleteTimer.removeCallbacksAndMessages(null);
                    }
                    // new Handler() binds to the looper of the calling thread, so the delayed
                    // callback runs on that thread.
                    _synchronizationCompleteTimer = new Handler();
                    _synchronizationCompleteTimer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            _synchronizationCompleteTimer.removeCallbacksAndMessages(null);
                            _synchronizationCompleteTimer = null;
                            if (_synchronizationActive != null) {
                                if (_model.getRequests().size() == 0) {
                                    // Cleared before advancing so further queue changes are no
                                    // longer counted, even if the screen is still loaded.
                                    _synchronizationActive = null;
                                    handleNextUserState();
                                }
                            }
                        }
                    }, 3 * 1000);
                }
            }
        }
    }

    /**
     * An unauthenticated user cannot open the dashboard, users or messages; the screen is popped
     * and the user container is shown instead. A user who is not confirmed cannot open users or
     * messages; the screen is popped and a toast says the account is not approved yet.
     */
    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> observableStack, ContainerBase object) {
        super.stackDidPushObject(observableStack, object);

        // Authentication is checked before confirmation, so an unauthenticated user gets the user
        // container and not the not-approved toast.
        if (_model.getUser().getIsAuthenticated() == false) {
            if (object instanceof ContainerDashboard || object instanceof ContainerUsers || object instanceof ContainerMessages) {
                _model.getOpenedContainers().pop();
                _model.getUser().getCommandSelect().execute(_model.getUser());
            }
        } else if (_model.getUser().getIsConfirmed() == false) {
            if (object instanceof ContainerUsers || object instanceof ContainerMessages) {
                _model.getOpenedContainers().pop();
                Toast.makeText(getContext(), R.string.LoginNotApproved, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reacts to changes from login, profile and agreement containers and returns early once _model
     * is null. Login changes re-evaluate the login button; profile changes re-evaluate Save and,
     * for answers, recompute question visibility; an agreement toggle writes "1" or "0" into the
     * user's metadata, saves the user and sends a full profile update.
     */
    @Override
    public void propertyChange(PropertyChangeEvent event) {
        super.propertyChange(event);

        if (_model == null) {
            return;
        }

        if (event.getSource() instanceof ContainerLogin) {
            ContainerLogin container = (ContainerLogin) event.getSource();
            if (container.getCommandLogin() != null) {
                ((RelayCommand) container.getCommandLogin()).trigerCanExecuteChanged();
            }
        } else if (event.getSource() instanceof ContainerProfile) {
            ContainerProfile container = (ContainerProfile) event.getSource();
            // Answers changing can show or hide questions whose conditions refer to them, so
            // visibility is recomputed on every answers change.
            if (event.getPropertyName().equals("answers")) {
                // Update the visibility state of the questions
                updateQuestionsForUser(container);
            }
            if (container.getCommandSave() != null) {
                ((RelayCommand) container.getCommandSave()).trigerCanExecuteChanged();
            }
        } else if (event.getSource() instanceof ContainerAgreement) {
            if (event.getPropertyName().equals("hasAgreed")) {
                ContainerAgreement containerAgreement = (ContainerAgreement) event.getSource();

                if (containerAgreement.getMetadataId() == null) {
                    return;
                }

                _model.getUser().setValueForMetadata(containerAgreement.getHasAgreed() ? "1" : "0", containerAgreement.getMetadataId());

                userBaseHandlerSaveUser(_model.getUser());

                // A temporary profile that is never pushed is filled from the current user; its
                // listener is removed again, loadUser is forced because it is not on top of the
                // stack, and the save chain runs as if Save had been pressed, with the new
                // agreement value already in the metadata.
                ContainerProfile containerProfile = new ContainerProfile();
                loadProfile(containerProfile, false);
                containerProfile.removePropertyChangeListener(this);
                loadUser(containerProfile, true);

                handleProfileUpdateWithState(containerProfile, ProfileUpdateStateUploadResource);
            }
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button of the logout dialog logs the user out.
        if (_alertViewCurrent == AlertViewTagLogout) {
            if (which != DialogInterface.BUTTON_POSITIVE) {
                return;
            }
            logoutActiveUser();
        }
        _alertViewCurrent = 0;
    }

    private void unloadProjects(ContainerWizardProjects container) {
    }

    private void unloadWebsite(ContainerWebsite container) {
    }
}
