package com.alsator.p865.controller;

import android.os.Handler;
import android.os.Looper;

import com.content.ContentResource;
import com.alsator.p865.R;
import com.alsator.p865.commands.RelayCommand;
import com.alsator.p865.valueObjects.ObservableCollection;
import com.alsator.p865.valueObjects.RequestAction;
import com.alsator.p865.valueObjects.RequestBase;
import com.alsator.p865.valueObjects.RequestResource;
import com.alsator.p865.valueObjects.RequestResourceUpload;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import ftcore.valueObjects.FTResponseBase;
import ftcore.valueObjects.FTResponseResource;

/**
 * Sends the requests queued in the Model to the server, one at a time on a background thread. Each
 * answered request gets its response (null when the server could not be reached or did not answer
 * with HTTP 200) and is then moved, on the main thread, from the requests to the completed
 * requests. It also gives the user container its action command and downloads the project's
 * missing resources.
 */
public class RequestHandler extends BaseHandler
{
  private static final int TimeoutMilliseconds = 15 * 1000;

  private ExecutorService _executor;
  private Handler _handlerMain;
  private Gson _gson;



  /**
   * Requests and missing resources queued before this handler existed are taken over at once.
   */
  public RequestHandler()
  {
    super();

    _executor = Executors.newSingleThreadExecutor();
    _handlerMain = new Handler(Looper.getMainLooper());
    _gson = new Gson();

    _model.getUser().setCommandAction(new RelayCommand(_model.getUser(), this));

    _model.getRequests().addListener(this);
    _model.getCompletedRequests().addListener(this);
    _model.getProject().getMissingResources().addListener(this);

    for (Object request : new ArrayList<>(_model.getRequests())) {
      sendRequest(request);
    }
    for (Object resource : new ArrayList<>(_model.getProject().getMissingResources())) {
      downloadResource((ContentResource) resource);
    }
  }



  @Override
  public void dispose()
  {
    _model.getRequests().removeListener(this);
    _model.getCompletedRequests().removeListener(this);
    _model.getProject().getMissingResources().removeListener(this);

    commandDispose(_model.getUser().getCommandAction());
    _model.getUser().setCommandAction(null);

    _executor.shutdownNow();

    super.dispose();
  }



  /**
   * The project's server URL once the login has set it, else the one of the resources.
   */
  private String getServerUrl()
  {
    String serverUrl = _model.getProject().getServerUrl();
    if (serverUrl == null || serverUrl.length() == 0) {
      serverUrl = getContext().getString(R.string.ServerUrl);
    }
    return serverUrl;
  }



  /**
   * Takes everything the call needs from the request on the main thread, so later changes to it
   * do not reach the server, then calls the server in the background and hands the answer back to
   * the main thread.
   */
  private void sendRequest(Object object)
  {
    if ((object instanceof RequestBase) == false) return;

    final RequestBase request = (RequestBase) object;
    final String serverUrl = getServerUrl();
    final String body = _gson.toJson(request);

    _executor.execute(new Runnable()
    {
      @Override
      public void run()
      {
        FTResponseBase response;
        try {
          if (request instanceof RequestResourceUpload) {
            response = callUpload(serverUrl, (RequestResourceUpload) request);
          } else if (request instanceof RequestResource) {
            response = callDownload(serverUrl, (RequestResource) request);
          } else {
            response = callJson(serverUrl, request, body);
          }
        } catch (IOException | JsonParseException e) {
          response = null;
        }

        final FTResponseBase responseCompleted = response;
        _handlerMain.post(new Runnable()
        {
          @Override
          public void run()
          {
            completeRequest(request, responseCompleted);
          }
        });
      }
    });
  }



  /**
   * Posts the request as JSON to "server/RequestClassName" and reads the answer as the request's
   * response class.
   */
  private FTResponseBase callJson(String serverUrl, RequestBase request, String body) throws IOException
  {
    HttpURLConnection connection = openConnection(serverUrl + "/" + request.getClass().getSimpleName());
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
      try (OutputStream output = connection.getOutputStream()) {
        output.write(body.getBytes(StandardCharsets.UTF_8));
      }
      return readResponse(connection, request.getResponseClass());
    } finally {
      connection.disconnect();
    }
  }



  /**
   * Posts the file's bytes; the user goes in the query, as the body is the file.
   */
  private FTResponseBase callUpload(String serverUrl, RequestResourceUpload request) throws IOException
  {
    String query = String.format("?userId=%s&userIdentifier=%s",
            request.getUserId(),
            URLEncoder.encode(String.valueOf(request.getUserIdentifier()), "UTF-8"));
    HttpURLConnection connection = openConnection(serverUrl + "/" + RequestResourceUpload.class.getSimpleName() + query);
    try {
      connection.setRequestMethod("POST");
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/octet-stream");
      try (OutputStream output = connection.getOutputStream()) {
        Files.copy(request.getUploadPath().toPath(), output);
      }
      return readResponse(connection, request.getResponseClass());
    } finally {
      connection.disconnect();
    }
  }



  /**
   * Gets "server/resource/hash.extension" into a temporary file beside the download path and
   * renames it when complete, so a file at the download path is always whole.
   */
  private FTResponseBase callDownload(String serverUrl, RequestResource request) throws IOException
  {
    HttpURLConnection connection = openConnection(serverUrl + "/resource/" + request.getHashWithExtension());
    try {
      if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

      File fileTarget = request.getDownloadPath();
      File fileTemporary = new File(fileTarget.getPath() + ".download");
      if (fileTarget.getParentFile() != null) {
        fileTarget.getParentFile().mkdirs();
      }
      try (InputStream input = connection.getInputStream(); OutputStream output = new FileOutputStream(fileTemporary)) {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = input.read(buffer)) > 0) {
          output.write(buffer, 0, count);
        }
      }
      if (fileTarget.exists()) {
        fileTarget.delete();
      }
      if (fileTemporary.renameTo(fileTarget) == false) return null;

      FTResponseResource response = new FTResponseResource();
      int positionDot = request.getHashWithExtension().lastIndexOf('.');
      response.setHash(positionDot >= 0 ? request.getHashWithExtension().substring(0, positionDot) : request.getHashWithExtension());
      response.setExtension(positionDot >= 0 ? request.getHashWithExtension().substring(positionDot + 1) : null);
      response.setSize(fileTarget.length());
      response.setStatusCode(0);
      return response;
    } finally {
      connection.disconnect();
    }
  }



  private HttpURLConnection openConnection(String url) throws IOException
  {
    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
    connection.setConnectTimeout(TimeoutMilliseconds);
    connection.setReadTimeout(TimeoutMilliseconds);
    return connection;
  }



  private FTResponseBase readResponse(HttpURLConnection connection, Class<? extends FTResponseBase> responseClass) throws IOException
  {
    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) return null;

    try (Reader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
      return _gson.fromJson(reader, responseClass);
    }
  }



  /**
   * Runs on the main thread. A handler disposed meanwhile drops the answer.
   */
  private void completeRequest(RequestBase request, FTResponseBase response)
  {
    if (_model == null) return;

    request.setResponse(response);
    _model.getRequests().remove(request);
    _model.getCompletedRequests().add(request);
  }



  /**
   * Queues a download of the resource into its local path; the resource is the request's context.
   */
  private void downloadResource(ContentResource resource)
  {
    RequestResource request = new RequestResource();
    request.setHashWithExtension(resource.getHash() + "." + resource.getExtension());
    request.setDownloadPath(new File(resource.getValue()));
    request.setContext(resource);
    _model.getRequests().add(request);
  }



  @Override
  public boolean relayCommandCanExecute(RelayCommand command, Object parameter)
  {
    if (command == _model.getUser().getCommandAction()) {
      return true;
    }

    return super.relayCommandCanExecute(command, parameter);
  }



  /**
   * The user's action command queues the RequestAction it is given.
   */
  @Override
  public void relayCommandExecute(RelayCommand command, Object parameter)
  {
    super.relayCommandExecute(command, parameter);

    if (command == _model.getUser().getCommandAction()) {
      if (parameter instanceof RequestAction) {
        _model.getRequests().add(parameter);
      }
    }
  }



  /**
   * New requests are sent, new missing resources downloaded. Of the completed requests, this
   * handler takes its own: actions, and downloads of missing resources, whose resource leaves the
   * missing list once its file is there.
   */
  @Override
  public void observableCollectionDidAddObject(ObservableCollection<Object> collection, Object object)
  {
    super.observableCollectionDidAddObject(collection, object);

    if (collection == _model.getRequests()) {
      sendRequest(object);
    } else if (collection == _model.getProject().getMissingResources()) {
      downloadResource((ContentResource) object);
    } else if (collection == _model.getCompletedRequests()) {
      if (object instanceof RequestAction) {
        collection.remove(object);
      } else if (object instanceof RequestResource && ((RequestResource) object).getContext() instanceof ContentResource) {
        collection.remove(object);

        RequestResource request = (RequestResource) object;
        if (request.getDownloadPath().exists() == true) {
          _model.getProject().getMissingResources().remove(request.getContext());
        }
      }
    }
  }
}
