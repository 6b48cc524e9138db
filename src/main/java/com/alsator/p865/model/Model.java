package com.alsator.p865.model;

import com.alsator.p865.globals.Globals;
import com.alsator.p865.valueObjects.ContainerBase;
import com.alsator.p865.valueObjects.ContainerContent;
import com.alsator.p865.valueObjects.ContainerLogin;
import com.alsator.p865.valueObjects.ContainerProject;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.ObservableStack;

import java.io.File;

/**
 * The app's shared state: the user, the active project, the stack of opened containers, the
 * queued and the answered requests, and the content container at the bottom of the stack. One
 * instance at a time; createInstance replaces it.
 */
public class Model {
    // region constants

    private static final String DirectoryNameProject = "project";
    private static final String FileNameDataXML = "data.xml";
    private static final String FileNameSystemXML = "system.xml";
    private static final String FileNameProjectXML = "project.xml";

    // endregion

    // region fields

    private static Model _instance;

    private ContainerLogin _user = new ContainerLogin();
    private ContainerProject _project = new ContainerProject();
    private ObservableStack<ContainerBase> _openedContainers = new ObservableStack<>();
    private ObservableCollection<Object> _requests = new ObservableCollection<>();
    private ObservableCollection<Object> _completedRequests = new ObservableCollection<>();
    private ContainerContent _containerContent = new ContainerContent();

    // endregion

    // region constructors

    /**
     * The project's content files lie in their own folder under the files folder, named like the
     * assets they are first copied from.
     */
    private Model() {
        File directory = new File(Globals.directoryFiles(), DirectoryNameProject);
        _project.setDirectoryProject(directory);
        _project.setFilePathDataXML(new File(directory, FileNameDataXML));
        _project.setFilePathSystemXML(new File(directory, FileNameSystemXML));
        _project.setFilePathProjectXML(new File(directory, FileNameProjectXML));
    }

    public static Model getInstance() {
        return _instance;
    }

    /**
     * Replaces the instance with a new, empty one and returns it.
     */
    public static Model createInstance() {
        _instance = new Model();
        return _instance;
    }

    // endregion

    // region properties

    public ContainerLogin getUser() {
        return _user;
    }

    public ContainerProject getProject() {
        return _project;
    }

    public ObservableStack<ContainerBase> getOpenedContainers() {
        return _openedContainers;
    }

    public ObservableCollection<Object> getRequests() {
        return _requests;
    }

    public ObservableCollection<Object> getCompletedRequests() {
        return _completedRequests;
    }

    public ContainerContent getContainerContent() {
        return _containerContent;
    }

    // endregion
}
