/*
 * A concrete client that maps each HttpClient call onto the base class's request or postMultipart,
 * then shapes the successful body. The body is returned as text through getResponseData, as the
 * raw stream, written to a file through StreamUtil.saveStream, or turned into an object by the
 * ResponseParser for a given Type. Every method that returns an entity checks that a
 * ResponseParser has been set before it sends anything. On GET and POST downloads, the listener
 * overloads wrap the response stream so that it counts bytes and obeys cancel. On multipart, the
 * listener goes to the upload parts instead.
 */
package cn.com.lannotro.commons.http;

import cn.com.lannotro.commons.stream.StreamUtil;

import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;

public class HttpClientDefault extends HttpClientBase {
    /**
     * Null until setResponseParse is called, and every method that returns an entity needs it.
     */
    protected ResponseParser responseParser;

    public HttpClientDefault(String url) {
        super(url);
    }

    public HttpClientDefault(String url, ErrorResponseParser parser) {
        super(url, parser);
    }

    @Override
    public void setResponseParse(ResponseParser parse) {
        this.responseParser = parse;
    }

    @Override
    public String getText(String uri, HttpHeaders headers, HttpParams params) {
        // Any status other than 200 throws inside request, so getResponseData only ever sees a
        // successful body.
        HttpResponseData responseData = request(uri, HttpMethod.GET, headers, params);
        return responseData.getResponseData();
    }

    @Override
    public <T> T getEntity(String uri, HttpHeaders headers, HttpParams params,Type type) {
        // The check runs before the request, so a missing parser fails without any network call.
        checkResponseParser();
        HttpResponseData responseData = request(uri, HttpMethod.GET, headers, params);
        return this.responseParser.parse(type,responseData.getStream());
    }

    @Override
    public InputStream getStream(String uri, HttpHeaders headers, HttpParams params) {
        HttpResponseData responseData = request(uri, HttpMethod.GET, headers, params);
        // Returns the open response body unread; the caller consumes it.
        return responseData.getStream();
    }

    @Override
    public void getSaveStream(String uri, HttpHeaders headers, HttpParams params, File file) {
        HttpResponseData responseData = request(uri, HttpMethod.GET, headers, params);
        StreamUtil.saveStream(responseData.getStream(), file);
    }

    @Override
    public InputStream getStream(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener) {
        HttpResponseData responseData = request(uri, HttpMethod.GET, headers, params);
        // The wrapper counts bytes only as the caller reads, so progress moves only while the
        // returned stream is consumed.
        return listen(responseData.getStream(), streamListener);
    }

    @Override
    public void getSaveStream(String uri, HttpHeaders headers, HttpParams params, File file, StreamListener streamListener) {
        HttpResponseData responseData = request(uri, HttpMethod.GET, headers, params);
        // Progress is reported as saveStream pulls data through the wrapper into the file.
        StreamUtil.saveStream(listen(responseData.getStream(), streamListener), file);
    }

    @Override
    public String postGetText(String uri, HttpHeaders headers, HttpParams params) {
        // POST sends the params as a form body, or sends the first file param as the body in place
        // of the form.
        HttpResponseData responseData = request(uri, HttpMethod.POST, headers, params);
        return responseData.getResponseData();
    }

    @Override
    public InputStream postGetStream(String uri, HttpHeaders headers, HttpParams params) {
        HttpResponseData responseData = request(uri, HttpMethod.POST, headers, params);
        return responseData.getStream();
    }

    @Override
    public <T> T postGetEntity(String uri, HttpHeaders headers, HttpParams params, Type type) {
        checkResponseParser();
        HttpResponseData responseData = request(uri, HttpMethod.POST, headers, params);
        return this.responseParser.parse(type,responseData.getStream());
    }

    @Override
    public void postSaveStream(String uri, HttpHeaders headers, HttpParams params, File file) {
        HttpResponseData responseData = request(uri, HttpMethod.POST, headers, params);
        StreamUtil.saveStream(responseData.getStream(), file);
    }

    @Override
    public InputStream postGetStream(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener) {
        HttpResponseData responseData = request(uri, HttpMethod.POST, headers, params);
        return listen(responseData.getStream(), streamListener);
    }

    @Override
    public void postSaveStream(String uri, HttpHeaders headers, HttpParams params, File file, StreamListener streamListener) {
        HttpResponseData responseData = request(uri, HttpMethod.POST, headers, params);
        StreamUtil.saveStream(listen(responseData.getStream(), streamListener), file);
    }

    @Override
    public String multipartPostGetText(String uri, HttpHeaders headers, HttpParams params) {
        // All params, files and streams are sent as parts of one multipart body.
        HttpResponseData responseData = postMultipart(uri, headers, params);
        return responseData.getResponseData();
    }

    @Override
    public <T> T multipartPostGetEntity(String uri, HttpHeaders headers, HttpParams params, Type type) {
        checkResponseParser();
        HttpResponseData responseData = postMultipart(uri, headers, params);
        return this.responseParser.parse(type,responseData.getStream());
    }

    @Override
    public String multipartPostGetText(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener) {
        // Here the listener follows the upload parts, not the response, so the text reply is read
        // with no progress.
        HttpResponseData responseData = postMultipart(uri, headers, params, streamListener);
        return responseData.getResponseData();
    }

    @Override
    public <T> T multipartPostGetEntity(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener, Type type) {
        checkResponseParser();
        HttpResponseData responseData = postMultipart(uri, headers, params, streamListener);
        return this.responseParser.parse(type,responseData.getStream());
    }

    @Override
    public String putGetText(String uri, HttpHeaders headers, HttpParams params) {
        // PUT builds its body the same way as POST: form params, or the first file in their place.
        HttpResponseData responseData = request(uri, HttpMethod.PUT, headers, params);
        return responseData.getResponseData();
    }

    @Override
    public <T> T putGetEntity(String uri, HttpHeaders headers, HttpParams params, Type type) {
        checkResponseParser();
        HttpResponseData responseData = request(uri, HttpMethod.PUT, headers, params);
        return this.responseParser.parse(type,responseData.getStream());
    }

    @Override
    public String deleteGetText(String uri, HttpHeaders headers, HttpParams params) {
        // DELETE sends its params only in the query string.
        HttpResponseData responseData = request(uri, HttpMethod.DELETE, headers, params);
        return responseData.getResponseData();
    }

    @Override
    public <T> T deleteGetEntity(String uri, HttpHeaders headers, HttpParams params, Type type) {
        checkResponseParser();
        HttpResponseData responseData = request(uri, HttpMethod.DELETE, headers, params);
        return this.responseParser.parse(type,responseData.getStream());
    }

    private void checkResponseParser(){
        if(this.responseParser==null){
            // The exception carries this message only and is thrown before any request is built.
            throw new HttpClientException("Response parser has not been initialized yet.");
        }
    }

    /**
     * The body as the listener sees it: each read passes on the running byte total, as
     * HttpStreamHelper does for uploads, and a cancel ends the next read with a
     * StreamCancelException. Without a listener the body is handed on as it is, as
     * getMultipartPost does.
     */
    private static InputStream listen(InputStream is, final StreamListener streamListener) {
        if (streamListener == null) {
            return is;
        }
        return new FilterInputStream(is) {
            // The running total of bytes passed through this wrapper; it is never reset.
            private long process = 0;

            @Override
            public int read() throws IOException {
                // A single-byte read goes through the array read, so it also checks cancel and
                // adds to the count. The byte is masked with 0xff so it returns 0 to 255 and -1
                // stays free for end of stream; a byte of -1 returns 255.
                byte[] one = new byte[1];
                return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] buffer, int offset, int length) throws IOException {
                // Cancel is checked before each read, so it takes effect at the next read call,
                // never in the middle of one.
                if (streamListener.isCancel()) {
                    throw new StreamCancelException();
                }
                int len = super.read(buffer, offset, length);
                // A read that returns 0 or -1 leaves the total alone and does not call the
                // listener. Reads of 4096 and then 1000 bytes report 4096 and then 5096.
                if (len > 0) {
                    process += len;
                    streamListener.transfer(process);
                }
                return len;
            }
        };
    }
}
