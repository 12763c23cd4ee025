/*
 * Builds and runs requests for HttpClient implementations. request and postMultipart join the base
 * url with the path, build an Apache HttpClient request from the headers and params, and pass it
 * to executeRequest together with a client from SingletonHttpClient. That client is requested with
 * the stored connection limits. getMethod decides by verb whether params go in a body or in the
 * query string, and getMultipartPost packs params, files and streams into parts. executeRequest
 * turns the status into either HttpResponseData or an HttpClientException. The setters change
 * fields that every later call reads.
 */
package cn.com.lannotro.commons.http;

import cn.com.lannotro.commons.IORuntimeException;
import cn.com.lannotro.commons.net.URLUtil;
import cn.com.lannotro.commons.stream.StreamUtil;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.InputStreamBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public abstract class HttpClientBase implements HttpClient {
    /**
     * The base address that every request path is joined onto through URLUtil.joinRequestURI.
     */
    protected String url;
    /**
     * May be null; then a 500 reply is wrapped in an ErrorResponse holding the status and the raw
     * body.
     */
    protected ErrorResponseParser parser;
    /**
     * Both limits stay 0 until setMaxConnections is called, and they are passed on every call to
     * getHttpClientInstance.
     */
    protected int maxConnectionPerRoute;
    protected int maxTotalConnection;
    /**
     * Used by getFileEntity for single-file POST and PUT bodies; it is null unless setContentType
     * was called.
     */
    protected String contentType;

    public HttpClientBase(String url) {
        this.url = url;
    }

    public HttpClientBase(String url, ErrorResponseParser parser) {
        this.url = url;
        this.parser = parser;
    }

    @Override
    public void setErrorResponseParse(ErrorResponseParser parser) {
        this.parser = parser;
    }

    @Override
    public void setMaxConnections(int maxConnectionPerRoute, int maxTotalConnection){
        this.maxConnectionPerRoute = maxConnectionPerRoute;
        this.maxTotalConnection = maxTotalConnection;
    }

    @Override
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * GET, POST, PUT and DELETE go through here; getMethod chooses a body or a query string for
     * the params.
     */
    public HttpResponseData request(String uri, HttpMethod method, HttpHeaders headers, HttpParams params) throws HttpClientException {
        org.apache.http.client.HttpClient client = SingletonHttpClient.getHttpClientInstance(this.maxConnectionPerRoute,this.maxTotalConnection);
        String requestURL = URLUtil.joinRequestURI(url, uri);
        HttpRequestBase request = getMethod(requestURL, method, headers, params);

        return executeRequest(client, request);
    }

    public HttpResponseData postMultipart(String uri, HttpHeaders headers, HttpParams params) throws HttpClientException {
        org.apache.http.client.HttpClient client = SingletonHttpClient.getHttpClientInstance(this.maxConnectionPerRoute,this.maxTotalConnection);

        String requestURL = URLUtil.joinRequestURI(url, uri);
        // A null listener gives file and stream parts that report no progress.
        HttpPost request = getMultipartPost(requestURL, headers, params, null);

        return executeRequest(client, request);
    }

    public HttpResponseData postMultipart(String uri, HttpHeaders headers, HttpParams params, StreamListener streamListener) throws HttpClientException {
        org.apache.http.client.HttpClient client = SingletonHttpClient.getHttpClientInstance(this.maxConnectionPerRoute,this.maxTotalConnection);

        String requestURL = URLUtil.joinRequestURI(url, uri);
        HttpPost request = getMultipartPost(requestURL, headers, params, streamListener);

        return executeRequest(client, request);
    }

    /**
     * Only 200 returns data, with the body stream still open for the caller. A 500 is decoded
     * through the parser when one is set, and any other status throws with the raw body as its
     * message. Transport failures other than SocketException become code REQUEST_ERROR (700).
     */
    protected HttpResponseData executeRequest(org.apache.http.client.HttpClient client, HttpRequestBase request) throws HttpClientException {
        int statusCode;
        InputStream is;
        try {
            HttpResponse response = client.execute(request);
            // A response with no entity makes getContent throw, and that lands in the generic
            // catch as REQUEST_ERROR.
            statusCode = response.getStatusLine().getStatusCode();
            is = response.getEntity().getContent();
        } catch (SocketException se) {
            //取消请求
            throw new StreamCancelException(se);
        } catch (Exception e) {
            throw new HttpClientException(HttpConstants.CLINT_ERROR_STATUS.REQUEST_ERROR,e);
        }
        // Only 200 counts as success, so a 201 falls to the last branch and throws with its body
        // as the message.
        if (statusCode == HttpStatus.SC_OK) {
            return new HttpResponseData(is);
        } else if (statusCode == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
            //error
            String responseBody;
            try {
                // The body is read fully into text. If that read fails, the server's error is
                // replaced by REQUEST_ERROR.
                responseBody = StreamUtil.streamToString(is);
            } catch (IORuntimeException ioe) {
                throw new HttpClientException(HttpConstants.CLINT_ERROR_STATUS.REQUEST_ERROR,ioe);
            }
            ErrorResponse errorMessage;
            if (parser != null) {
                // The parser chooses both the code and the message, so the thrown code need not be
                // 500.
                errorMessage = parser.parse(responseBody);
            } else {
                errorMessage = new ErrorResponse(statusCode, responseBody);
            }
            throw new HttpClientException(errorMessage.getCode(), errorMessage.getMessage());
        } else {
            String responseBody;
            try {
                responseBody = StreamUtil.streamToString(is);
            } catch (IORuntimeException ioe) {
                throw new HttpClientException(HttpConstants.CLINT_ERROR_STATUS.REQUEST_ERROR,ioe);
            }
            // For example, a 404 whose body is "not found" throws code 404 with the message "not
            // found".
            throw new HttpClientException(statusCode, responseBody);
        }
    }

    /**
     * 将NameValuePairs转化为HttpEntity
     * @return
     * @throws HttpClientException
     */
    protected HttpEntity getParamEntity(List<BasicNameValuePair> reqParams) throws HttpClientException {

        UrlEncodedFormEntity entity = null;
        // A null or empty list returns null, and setEntity(null) leaves the request with no body.
        if (reqParams == null || reqParams.size() == 0) {
            return entity;
        }
        try {
            // Encodes the pairs as an application/x-www-form-urlencoded body in UTF-8.
            entity = new UrlEncodedFormEntity(reqParams, "UTF-8");
        } catch (Exception e) {
            throw new HttpClientException(e);
        }

        return entity;
    }

    /**
     * Builds a POST whose body is one multipart entity. Text params come first, then files, then
     * streams, each added under its map key. Headers are set before the entity, and a null
     * httpParams gives a multipart body with no parts.
     */
    protected HttpPost getMultipartPost(String url, HttpHeaders headers, HttpParams httpParams, StreamListener streamListener) {
        HttpPost httpPost = new HttpPost(url);

        setReqHeaders(httpPost, headers);

        List<BasicNameValuePair> params = null;
        Map<String, File> fileParams = null;
        Map<String, HttpParamStream> inputStreamParams = null;

        if (httpParams != null) {
            params = httpParams.getParams();
            fileParams = httpParams.getFileParams();
            inputStreamParams = httpParams.getInputStreamParams();
        }
        MultipartEntity multipartRequestEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"));
        //normal parameter
        if (params != null) {
            for (BasicNameValuePair param : params) {
                String key = param.getName();
                String value = param.getValue();
                try {
                    // String.valueOf turns a null value into the text "null".
                    multipartRequestEntity.addPart(key, new StringBody(String.valueOf(value), Charset.forName("UTF-8")));
                } catch (UnsupportedEncodingException e) {
                    // An encoding failure prints the stack trace and skips only that part; the
                    // other parts are still added.
                    e.printStackTrace();
                }
            }
        }
        //file parameter
        if (fileParams != null) {
            for (String key : fileParams.keySet()) {
                File file = fileParams.get(key);
                FileBody fileBody;
                if (streamListener == null) {
                    fileBody = new HttpFileBody(file);
                } else {
                    // With a listener, the file body also gets the listener and this request
                    // object.
                    fileBody = new HttpFileBody(file, streamListener, httpPost);
                }
                multipartRequestEntity.addPart(key, fileBody);
            }
        }
        //input stream parameter
        if (inputStreamParams != null) {
            for (String key : inputStreamParams.keySet()) {
                HttpParamStream httpParamStream = inputStreamParams.get(key);
                InputStream stream = httpParamStream.getInputStream();
                // Entries whose stream is null are left out of the body.
                if (stream != null) {
                    InputStreamBody streamBody;
                    if (streamListener == null) {
                        streamBody = new HttpInputStreamBody(stream, key, httpParamStream.getSize());
                    } else {
                        streamBody = new HttpInputStreamBody(stream, key, httpParamStream.getSize(), streamListener, httpPost);
                    }
                    multipartRequestEntity.addPart(key, streamBody);
                }
            }
        }
        httpPost.setEntity(multipartRequestEntity);
        return httpPost;
    }

    /**
     * 得到一个请求方法
     *
     * @param url           请求地址
     * @param requestMethod 请求类型
     * @param headers       请求头信息
     * @param httpParams    请求参数
     * @return 指定类型的HttpRequestBase实例
     */
    protected HttpRequestBase getMethod(String url, HttpMethod requestMethod, Map<String, String> headers, HttpParams httpParams) {
        List<BasicNameValuePair> params = null;
        File data = null;

        if (httpParams != null) {
            params = httpParams.getParams();
            Map<String, File> files = httpParams.getFileParams();
            if (files != null && files.size() > 0) {
                // Only the first file in the map's iteration order becomes the body; any other
                // file in the map is not sent.
                String key = files.keySet().iterator().next();
                data = files.get(key);
            }
        }

        HttpRequestBase base;

        if (requestMethod == HttpMethod.POST) { //POST
            HttpPost post = new HttpPost(url);
            setReqHeaders(post, headers);
            if (params != null) {
                post.setEntity(getParamEntity(params));
            }
            // The file entity replaces the form entity set just above, so a request with both
            // params and a file sends only the file.
            if (data != null) {
                post.setEntity(getFileEntity(data,contentType));
            }
            base = post;
        } else if (requestMethod == HttpMethod.PUT) {  //PUT
            HttpPut httpPut = new HttpPut(url);
            setReqHeaders(httpPut, headers);
            if (params != null) {
                httpPut.setEntity(getParamEntity(params));
            }
            if (data != null) {
                httpPut.setEntity(getFileEntity(data,contentType));
            }
            base = httpPut;
        } else if (requestMethod == HttpMethod.DELETE) {
            // DELETE and GET put the params in the query string and never send a body, so any file
            // param is dropped.
            String urlWithQueryString = url;
            if (params != null) {
                urlWithQueryString = HttpHelper.appendParams(url, HttpHelper.mapToQueryString(params));
            }
            HttpDelete httpDelete = new HttpDelete(urlWithQueryString);
            setReqHeaders(httpDelete, headers);
            base = httpDelete;
        } else { //GET
            String urlWithQueryString = url;
            if (params != null) {
                urlWithQueryString = HttpHelper.appendParams(url, HttpHelper.mapToQueryString(params));
            }
            HttpGet httpGet = new HttpGet(urlWithQueryString);
            setReqHeaders(httpGet, headers);
            base = httpGet;
        }

        return base;
    }

    /**
     * 设置请求头信息
     *
     * @param httpRequest httpRequest对象
     * @param headers     请求头信息
     */
    protected void setReqHeaders(HttpRequestBase httpRequest, Map<String, String> headers) {
        if (headers != null && !headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null or empty name are skipped, and setHeader replaces any
                // earlier value under the same name.
                if (StringUtils.isNotEmpty(key)) {
                    httpRequest.setHeader(key, value);
                }
            }
        }
    }

    /**
     * 将需要上传的文件封装为HttpEntity
     *
     * @param data        需要上传的文件
     * @param contentType 内容类型
     * @return 文件对应的HttpEntity
     */
    protected HttpEntity getFileEntity(File data, String contentType) {
        // contentType is null when setContentType was never called.
        return new FileEntity(data,contentType);
    }

}
