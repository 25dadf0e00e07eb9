/*
 * RequestFactory uses name() as the request method and gives a body only to POST.
 */
package rest.http;

/** The request methods RestTemplate sends. */
public enum HttpMethod {
    GET, POST
}
