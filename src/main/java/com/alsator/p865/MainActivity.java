package com.alsator.p865;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.alsator.p865.commands.ICommand;
import com.alsator.p865.controller.AgendaHandler;
import com.alsator.p865.controller.BaseHandler;
import com.alsator.p865.controller.DataHandler;
import com.alsator.p865.controller.DialogHandler;
import com.alsator.p865.controller.LikesHandler;
import com.alsator.p865.controller.LoginHandler;
import com.alsator.p865.controller.MessagesHandler;
import com.alsator.p865.controller.NavigationHandler;
import com.alsator.p865.controller.RequestHandler;
import com.alsator.p865.controller.ScanHandler;
import com.alsator.p865.controller.SearchHandler;
import com.alsator.p865.controller.SocialHandler;
import com.alsator.p865.controller.UsersHandler;
import com.alsator.p865.model.Database;
import com.alsator.p865.model.Model;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ObservableStack;
import com.alsator.p865.valueObjects.ObservableStackListener;
import com.alsator.p865.view.controls.CustomView;
import com.alsator.p865.view.selectors.ContainerPageTemplateSelector;
import com.alsator.p865.view.templates.ContainerBaseTemplate;

/**
 * The app's only screen. It builds the Model, the database and the handlers, and shows the page
 * template of the container on top of the opened containers, swapping it on every push and pop.
 * It passes resume, permission answers, activity results and the back key on to the handlers.
 */
public class MainActivity extends Activity implements ObservableStackListener {
    // region types

    /**
     * Receives the result of an activity started for a result.
     */
    public interface MainActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    // endregion

    // region fields

    private static MainActivity _sharedActivity;

    private Database _database;
    private MainActivityResultListener _activityResultListener;
    private FrameLayout _viewContent;
    private ContainerBase _containerShown;
    private ContainerBaseTemplate _templateShown;
    private boolean _isShowingPage;

    // endregion

    // region properties

    public static MainActivity getSharedActivity() {
        return _sharedActivity;
    }

    public Database getDatabase() {
        return _database;
    }

    public void setActivityResultListener(MainActivityResultListener listener) {
        _activityResultListener = listener;
    }

    // endregion

    // region lifecycle

    /**
     * The handlers are created in an order that lets each find what it needs: navigation first (it
     * gives containers their load commands), requests before anything queues one, the login
     * handler loads the user, and the data handler last, so that every other handler initializes
     * the content it loads. The wizard starts from onResume (LoginHandler.applicationDidResume).
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _sharedActivity = this;
        // Handlers of an earlier instance of this activity must not answer for this one.
        BaseHandler.disposeAll();
        Model model = Model.createInstance();
        _database = new Database(this);

        new NavigationHandler();
        new RequestHandler();
        new LoginHandler();
        new LikesHandler();
        new SocialHandler();
        new SearchHandler();
        new ScanHandler();
        new DialogHandler();
        new AgendaHandler();
        new UsersHandler();
        new MessagesHandler();
        new DataHandler();

        BaseHandler.initializeContainerAll(model.getUser());
        model.getUser().getCommandLoad().execute(null);

        _viewContent = new FrameLayout(this);
        setContentView(_viewContent);

        model.getOpenedContainers().addListener(this);
        model.getOpenedContainers().push(BaseHandler.initializeContainerAll(model.getContainerContent()));
    }

    @Override
    protected void onResume() {
        super.onResume();

        BaseHandler.applicationDidResumeAll();
    }

    @Override
    protected void onDestroy() {
        Model.getInstance().getOpenedContainers().removeListener(this);
        BaseHandler.disposeAll();
        _database.close();

        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        for (int index = 0; index < permissions.length; index++) {
            BaseHandler.baseHandlerPermissionResultAll(permissions[index], grantResults[index] == PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (_activityResultListener != null) {
            _activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs the back command of the container on top; without one that can run, the system's back.
     */
    @Override
    public void onBackPressed() {
        ICommand commandBack = Model.getInstance().getOpenedContainers().peek().getCommandBack();
        if (commandBack != null && commandBack.canExecute(null)) {
            commandBack.execute(null);
        } else {
            super.onBackPressed();
        }
    }

    // endregion

    // region pages

    /**
     * Replaces the shown page with the page template of the container on top, until the shown one
     * is the top. A push or pop made while pages are being swapped is picked up by the same loop.
     */
    private void showPageOfTopContainer() {
        if (_isShowingPage) return;
        _isShowingPage = true;

        ObservableStack<ContainerBase> stack = Model.getInstance().getOpenedContainers();
        while (stack.size() > 0 && stack.peek() != _containerShown) {
            ContainerBaseTemplate templatePrevious = _templateShown;

            _containerShown = stack.peek();
            _templateShown = ContainerPageTemplateSelector.selectTemplateForContainer(_containerShown, this);
            _templateShown.setFrame(frameOfWindow());
            _viewContent.addView(_templateShown);
            _templateShown.load();
            _templateShown.show();

            if (templatePrevious != null) {
                templatePrevious.hide();
                templatePrevious.unload();
                templatePrevious.dispose();
                _viewContent.removeView(templatePrevious);
            }
        }

        _isShowingPage = false;
    }

    /**
     * The content view's size once laid out, before that the display's.
     */
    private CustomView.Rect frameOfWindow() {
        if (_viewContent.getWidth() > 0 && _viewContent.getHeight() > 0) {
            return new CustomView.Rect(0, 0, _viewContent.getWidth(), _viewContent.getHeight());
        }
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        return new CustomView.Rect(0, 0, metrics.widthPixels, metrics.heightPixels);
    }

    @Override
    public void stackDidPushObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        showPageOfTopContainer();
    }

    @Override
    public void stackDidPopObject(ObservableStack<ContainerBase> stack, ContainerBase object) {
        showPageOfTopContainer();
    }

    // endregion
}
