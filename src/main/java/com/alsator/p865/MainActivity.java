package com.alsator.p865;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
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

import java.util.ArrayList;

/**
 * The app's only screen. It builds the Model, the database and the handlers, and shows the page
 * template of the container on top of the opened containers, following every push and pop.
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
    private ArrayList<ContainerBaseTemplate> _templates = new ArrayList<>();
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
     * Keeps one page for each opened container: a pushed container gets its page on top and the
     * page below is hidden but stays loaded; the page of a popped container is disposed and the
     * one below is shown again. A push or pop made while pages change is picked up by the same
     * loop.
     */
    private void showPageOfTopContainer() {
        if (_isShowingPage) return;
        _isShowingPage = true;

        ObservableStack<ContainerBase> stack = Model.getInstance().getOpenedContainers();
        while (true) {
            int count = 0;
            while (count < _templates.size() && count < stack.size() && _templates.get(count).getContainer() == stack.get(count)) count++;

            if (count < _templates.size()) {
                ContainerBaseTemplate template = _templates.remove(_templates.size() - 1);
                template.hide();
                template.unload();
                template.dispose();
                _viewContent.removeView(template);

            } else if (count < stack.size()) {
                if (count > 0) {
                    _templates.get(count - 1).hide();
                    _templates.get(count - 1).setVisibility(View.GONE);
                }
                ContainerBaseTemplate template = ContainerPageTemplateSelector.selectTemplateForContainer(stack.get(count), this);
                _templates.add(template);
                template.setFrame(frameOfWindow());
                _viewContent.addView(template);
                template.load();
                template.show();

            } else {
                break;
            }
        }

        ContainerBaseTemplate templateTop = _templates.isEmpty() ? null : _templates.get(_templates.size() - 1);
        if (templateTop != null && templateTop.getIsVisible() == false) {
            templateTop.setVisibility(View.VISIBLE);
            templateTop.show();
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
