package json;

import static org.junit.Assert.assertEquals;

import java.io.StringWriter;

import org.junit.Test;

public class JsonWriterTest {

    @Test
    public void writesEscapedString() throws Exception {
        StringWriter out = new StringWriter();
        new JsonWriter(out).writeString("a\"b\\c\nd\te\u0001f\u2028");
        assertEquals("\"a\\\"b\\\\c\\nd\\te\\u0001f\\u2028\"", out.toString());
    }
}
