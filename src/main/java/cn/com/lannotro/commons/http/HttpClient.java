/*
 * A client bound to one base URL: each call names a path, headers and params, and gets back the
 * body as text, as a stream, saved to a file, or as an object the response parser builds for a
 * given Type. The parsers, connection limits and content type are set through the setters and
 * apply to later calls. The overloads that take a StreamListener report transfer progress and can
 * be cancelled. The methods are grouped by verb: GET, POST (form or single-file body), multipart
 * POST, PUT and DELETE.
 */
package cn.com.lannotro.commons.http;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Type;

public interface HttpClient {

    void setErrorResponseParse(ErrorResponseParser parser);

    void setResponseParse(ResponseParser parse);

    /**
     * HttpClientBase passes both limits each time it asks SingletonHttpClient for the client.
     */
    void setMaxConnections(int maxConnectionPerRoute,int maxTotalConnection);

    /**
     * Used as the content type of single-file POST and PUT bodies.
     */
    void setContentType(String contentType);

    String getText(String uri, HttpHeaders headers, HttpParams params);

    <T> T getEntity(String uri, HttpHeaders headers, HttpParams params, Type type);

    /**
     * The stream is the live response body of a successful request, left open for the caller to
     * read.
     */
    InputStream getStream(String uri, HttpHeaders headers, HttpParams params);

    void getSaveStream(String uri, HttpHeaders headers, HttpParams params, File file);

    InputStream getStream(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener);

    void getSaveStream(String uri, HttpHeaders headers, HttpParams params, File file, StreamListener streamListener);

    String postGetText(String uri, HttpHeaders headers, HttpParams params);

    InputStream postGetStream(String uri, HttpHeaders headers, HttpParams params);

    <T> T postGetEntity(String uri, HttpHeaders headers, HttpParams params, Type type);

    void postSaveStream(String uri, HttpHeaders headers, HttpParams params, File file);

    InputStream postGetStream(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener);

    void postSaveStream(String uri, HttpHeaders headers, HttpParams params, File file, StreamListener streamListener);

    /**
     * Multipart sends the plain params as text parts and the file and stream params as body parts.
     */
    String multipartPostGetText(String uri, HttpHeaders headers, HttpParams params);

    <T>  T multipartPostGetEntity(String uri, HttpHeaders headers, HttpParams params, Type type);

    String multipartPostGetText(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener);

    <T> T multipartPostGetEntity(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener, Type type);

    String putGetText(String uri, HttpHeaders headers, HttpParams params);

    <T>  T putGetEntity(String uri, HttpHeaders headers, HttpParams params, Type type);

    /**
     * DELETE carries its params in the query string and sends no body.
     */
    String deleteGetText(String uri, HttpHeaders headers, HttpParams params);

    <T>  T deleteGetEntity(String uri, HttpHeaders headers, HttpParams params, Type type);


}
