/*
 * Performs HTTP GET and POST calls and turns responses into objects through a list of message
 * converters. Each public call adds an AcceptHeaderSetter to the request callback list and picks
 * an extractor. It then goes through execute, which parses the url, and doExecute, which builds
 * the request with RequestFactory, runs every callback on it, sends it, and hands the response to
 * the error handler or the extractor. Failures during the exchange are rethrown as
 * RestRuntimeException with the cause attached. Converters, callbacks and the error handler are
 * instance state that can be replaced through setters.
 */
package rest;

import android.content.Context;
import android.util.Log;

import pay.util.LogUtil;
import pay.util.Preconditions;
import rest.client.ClientRequest;
import rest.client.ClientResponse;
import rest.client.ErrorHandler;
import rest.client.RequestCallback;
import rest.client.ResponseExtractor;
import rest.converter.ByteArrayConverter;
import rest.converter.MessageConverter;
import rest.converter.StringConverter;
import rest.http.HttpMethod;
import rest.http.MediaType;
import rest.http.ResponseEntity;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class RestTemplate {
	private static final String LOGGER_TAG = "RestTemplate";


	/**
	 * Holds MessageConverter objects. AcceptHeaderSetter walks this list in order to build the
	 * Accept header, and the extractors are given the same list.
	 */
	private List converters = new ArrayList();

	/**
	 * Every entry runs on each request before it is sent. The getter returns this same list, and
	 * nothing here removes entries, so callbacks added by one call remain for later calls.
	 */
	private List requestCallbacks = new ArrayList();
	
	/**
	 * Null by default, and while it is null no response is treated as an error.
	 */
	private ErrorHandler errorHandler = null;	

	private Context context = null;
	private String userAgent = null;

	/**
	 * Delegates with registerDefaults true, so the byte-array and string converters are
	 * registered.
	 */
	public RestTemplate (Context context, String userAgent) {
		this(true, context, userAgent);
	}

	/**
	 * When registerDefaults is false no converters are registered, so extracting a body needs
	 * converters supplied through setConverters.
	 */
	public RestTemplate (boolean registerDefaults, Context context, String userAgent) {
		if(registerDefaults) {
			ConverterRegistrar.addDefaults(converters);
		}

		this.context = context;
		this.userAgent = userAgent;
	}

	private Object execute(String url, List params, String charset,
			HttpMethod method, ResponseExtractor responseExtractor) {
		LogUtil.logMessage("#####. execute");

        // URI.create throws IllegalArgumentException on a malformed url, and this runs outside
        // doExecute's try, so that exception is not wrapped in RestRuntimeException.
        URI expanded = URI.create(url);

		return doExecute(expanded, params, charset, method, responseExtractor);
	}

	private Object doExecute(URI uri, List params, String charset,
			HttpMethod method, ResponseExtractor responseExtractor) {

        // These checks run before the try block, so whatever they throw escapes without wrapping.
        Preconditions.checkNotNull(uri, "'url' must not be null");
        Preconditions.checkNotNull(method, "'method' must not be null");

        ClientRequest request = null;
        ClientResponse response = null;

        try {
            // A new RequestFactory is built for every call from the URI, the context and the user
            // agent.
            request = new RequestFactory(uri, context, userAgent).createRequest(uri, method, params, charset);

            List callbacks = getRequestCallbacks();
            Iterator iterator = callbacks.iterator();
            while (iterator.hasNext()) {
                RequestCallback requestCallback = (RequestCallback) iterator.next();
                requestCallback.doWithRequest(context, request);
            }

            // By this point the callbacks have already set headers such as Accept.
            response = request.execute();

			// Without an error handler no response counts as an error.
			if (getErrorHandler() != null && getErrorHandler().hasError(response)) {
				handleError(method, uri, response);
				// A response flagged as an error yields null unless the handler throws, and
				// anything it throws is wrapped by the catch-all clause below.
				return null;
			} else {
				logResponse(method, uri, response);
				if (responseExtractor != null && response != null) {
					return responseExtractor.extractData(response);
				}
				// without an extractor or a response the error handler still gets the response
				if (getErrorHandler() != null) {
					handleError(method, uri, response);
				}
			}

			return null;

		} catch (ConnectTimeoutException e) {
			// ConnectTimeoutException is an IOException subtype, so it must be caught before the
			// IOException clause to keep its own message prefix.
			e.printStackTrace();

			throw new RestRuntimeException("Connection Timeout: " + e.getMessage(), e);

		} catch (IOException e) {
			e.printStackTrace();

			throw new RestRuntimeException("I/O error: " + e.getMessage(), e);

		} catch (Exception e) {
            e.printStackTrace();

			// Catches everything else, including runtime exceptions from the handler or extractor.
			// For example, a failure message "bad" becomes "RestRuntimeException: bad", and
			// getMessage then appends the cause.
			throw new RestRuntimeException("RestRuntimeException: " + e.getMessage(), e);
		} finally {
			// the response is only closed when no request was created
			if (request != null) {
				request.close();
				response = null;
			}

			if (response != null) {
				response.close();
				response = null;
			}
		}
	}

	private void logResponse(HttpMethod method, URI uri, ClientResponse response) {
		// Logs only when the tag is enabled for DEBUG, and a failure to read the status is logged
		// rather than thrown.
		if (Log.isLoggable("RestTemplate", Log.DEBUG)) {
            try {
                Log.d("RestTemplate", method.name() + " request for \"" + uri
                                + "\" resulted in " + response.getStatusCode() + " (" + response.getStatusText()
                                + ")");
			} catch (IOException e) {
				Log.d("RestTemplate", "IOException : " + e.getMessage());
			}
		}
	}

	private void handleError(HttpMethod method, URI uri, ClientResponse response) {
		if (Log.isLoggable("RestTemplate", Log.WARN) && response != null) {
			try {
                Log.w("RestTemplate", method.name() + " request for \"" + uri
                                + "\" resulted in " + response.getStatusCode() + " (" + response.getStatusText()
                                + "); invoking error handler");
			} catch (IOException e) {
				Log.d("RestTemplate", "IOException : " + e.getMessage());
			}
		}

		// Reached from the no-extractor path, the response may be null here, so the handler must
		// accept null.
		getErrorHandler().handleError(response);
	}

	/**
	 * Returns the converted body, or null when the error handler flags the response.
	 */
	public Object getForObject(String url, List params, String charset, Class responseType) {
		AcceptHeaderSetter requestCallback = new AcceptHeaderSetter(responseType);
		getRequestCallbacks().add(requestCallback);

		MessageConverterExtractor responseExtractor = new MessageConverterExtractor(responseType, getConverters());

		return execute(url, params, charset, HttpMethod.GET, responseExtractor);
	}

	public List getRequestCallbacks() {
		return requestCallbacks;
	}

	public void setErrorHandler(ErrorHandler errorHandler) {
		this.errorHandler = errorHandler;
	}
	public void setRequestCallbacks(List requestCallbacks) {
		this.requestCallbacks = requestCallbacks;
	}

	/**
	 * Unlike getForObject, the result also carries the status code and headers.
	 */
	public ResponseEntity getForEntity(String url, List params, String charset, Class responseType) {
		AcceptHeaderSetter requestCallback = new AcceptHeaderSetter(responseType);
		getRequestCallbacks().add(requestCallback);

		ResponseEntityExtractor responseExtractor = new ResponseEntityExtractor(responseType);

		// execute returns null on an error, so the result may be null.
		return (ResponseEntity) execute(url, params, charset, HttpMethod.GET, responseExtractor);
	}


	public List getConverters() {
		return converters;
	}
	public void setConverters(List converters) {
		this.converters = converters;
	}
	public ErrorHandler getErrorHandler() {
		return errorHandler;
	}

	/**
	 * params and charset are passed unchanged to RequestFactory.createRequest, which decides how
	 * they are encoded for POST.
	 */
	public ResponseEntity postForEntity(String url, List params, String charset, Class responseType) {
		LogUtil.logMessage("#####. postForEntity. url = " + url);

		AcceptHeaderSetter requestCallback = new AcceptHeaderSetter(responseType);
		getRequestCallbacks().add(requestCallback);

		ResponseEntityExtractor responseExtractor = new ResponseEntityExtractor(responseType);

		return (ResponseEntity) execute(url, params, charset, HttpMethod.POST, responseExtractor);
	}


	/**
	 * Registers the byte-array converter first and the string converter second, and
	 * AcceptHeaderSetter collects media types in that order before sorting them.
	 */
	private static class ConverterRegistrar {
		public static void addDefaults(List converters) {
			converters.add(new ByteArrayConverter());

			converters.add(new StringConverter());
		}
	}


	/**
	 * 使用MessageConverters提供的accepted mediaType请求响应, response类型匹配的情况下.
	 */
	private final class AcceptHeaderSetter implements RequestCallback {

		private final Class responseType;

		private AcceptHeaderSetter(Class responseType) {
			this.responseType = responseType;
		}

		/**
		 * Collects the media types of each converter that can read responseType, drops any charset
		 * parameter (text/plain;charset=UTF-8 becomes text/plain), sorts them and sets them as
		 * Accept. No header is set when responseType is null or no converter matches.
		 */
		public void doWithRequest(Context context, ClientRequest clientRequest) {
			if (responseType != null) {
				List<MediaType> allSupportedMediaTypes = new ArrayList();

				List converters = getConverters();
				Iterator iterator = converters.iterator();
				while (iterator.hasNext()) {
					MessageConverter messageConverter = (MessageConverter) iterator
							.next();
					if (messageConverter.canRead(responseType, null)) {
						List supportedMediaTypes = messageConverter.getSupportedMediaTypes();
						Iterator iterator2 = supportedMediaTypes.iterator();
						while (iterator2.hasNext()) {
							MediaType supportedMediaType = (MediaType) iterator2.next();
							if (supportedMediaType.getCharSet() != null) {
								supportedMediaType = new MediaType(supportedMediaType.getType(), supportedMediaType.getSubtype());
							}
							allSupportedMediaTypes.add(supportedMediaType);
						}
					}
				}
				if (!allSupportedMediaTypes.isEmpty()) {
					MediaType.sort(allSupportedMediaTypes);
					if (Log.isLoggable(LOGGER_TAG, Log.DEBUG)) {
						Log.d(LOGGER_TAG, "Setting request Accept header to " + allSupportedMediaTypes);
					}
					clientRequest.getHeaders().setAccept(allSupportedMediaTypes);
				}
			}
		}
	}

	private class ResponseEntityExtractor implements ResponseExtractor {
		private final MessageConverterExtractor delegate;

		public ResponseEntityExtractor(Class responseType) {
			// A null or Void responseType means no body is read, and the entity then carries only
			// the headers and status.
			if (responseType != null && !Void.class.equals(responseType)) {
				this.delegate = new MessageConverterExtractor(responseType,
						RestTemplate.this.getConverters());
			} else {
				this.delegate = null;
			}
		}

		/**
		 * doExecute calls this only with a non-null response.
		 */
		public ResponseEntity extractData(ClientResponse response) throws IOException {
			if (this.delegate != null) {
				Object body = this.delegate.extractData(response);
				return new ResponseEntity(body, response.getHeaders(),
											response.getStatusCode());
			}

			return new ResponseEntity(response.getHeaders(), response.getStatusCode());
		}
	}
}
