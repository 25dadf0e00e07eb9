/*
 * Sends requests built by RequestFactory to a local PayServer. Its /echo handler answers with the
 * method and the parameters it parsed, with status 200 when a parameter a is present and 400
 * otherwise. The tests check that GET puts the parameters in the query and POST puts them in the
 * form body, with the same decoded result. They also check that a 400 answer still gives its body
 * through a byte array converter, and that RestTemplate.getForObject returns the body as a String.
 */
package rest;

import static org.junit.Assert.assertEquals;

import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.util.Arrays;
import java.util.List;

import payserver.PayServer;
import rest.client.ClientRequest;
import rest.client.ClientResponse;
import rest.converter.ByteArrayConverter;
import rest.converter.StringConverter;
import rest.http.HttpMethod;
import rest.http.HttpStatus;

@RunWith(RobolectricTestRunner.class)
public class RequestFactoryTest {

    private final PayServer server;

    public RequestFactoryTest() throws Exception {
        server = PayServer.start();
        // The echo body is the method followed by the parsed params map, for example GET {a=1 2,
        // b=é&} in the first test.
        server.handle("/echo", request -> new PayServer.Response(request.params.containsKey("a") ? 200 : 400,
                "text/plain", request.method + " " + request.params));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ClientResponse send(HttpMethod method, List params) throws Exception {
        URI uri = URI.create(server.getBaseUrl() + "/echo");
        // The factory is given the same URI as the request it creates.
        ClientRequest request = new RequestFactory(uri, RuntimeEnvironment.getApplication(), "test")
                .createRequest(uri, method, params, "utf-8");
        return request.execute();
    }

    @Test
    public void paramsGoInTheQueryOfAGetAndTheFormOfAPost() throws Exception {
        // The space, the accented letter and the ampersand check that values are encoded on the
        // way out and decoded by the server. An unencoded & would split b's value into another
        // parameter.
        List params = Arrays.asList(new BasicNameValuePair("a", "1 2"), new BasicNameValuePair("b", "é&"));
        // ByteArrayConverter is listed first, and the extractor is still expected to use
        // StringConverter for String.class.
        MessageConverterExtractor extractor = new MessageConverterExtractor(String.class,
                Arrays.asList(new ByteArrayConverter(), new StringConverter()));

        assertEquals("GET {a=1 2, b=é&}", extractor.extractData(send(HttpMethod.GET, params)));
        assertEquals("POST {a=1 2, b=é&}", extractor.extractData(send(HttpMethod.POST, params)));
    }

    @Test
    public void anErrorStatusIsReadWithItsBody() throws Exception {
        // Null params send no a, so the server answers 400. execute is expected to return that
        // response rather than throw.
        ClientResponse response = send(HttpMethod.GET, null);

        assertEquals(HttpStatus.Series.CLIENT_ERROR, response.getStatusCode().getSeries());
        assertEquals("GET {}", new String((byte[]) new MessageConverterExtractor(byte[].class,
                Arrays.asList(new ByteArrayConverter())).extractData(response), "UTF-8"));
    }

    @Test
    public void aTemplateWithoutAnErrorHandlerReturnsTheAnswer() {
        // No error handler is set on this template, and the 200 answer is returned as a String.
        RestTemplate rest = new RestTemplate(RuntimeEnvironment.getApplication(), "test");

        assertEquals("GET {a=1}", rest.getForObject(server.getBaseUrl() + "/echo",
                Arrays.asList(new BasicNameValuePair("a", "1")), "utf-8", String.class));
    }
}
