/*
 * Validates the sample configuration against the bundled XSD. Removing the ALARMMANAGER section or
 * an address attribute must make validation throw SAXException.
 */
package com.quadezo.profiview;

import static org.junit.Assert.fail;

import com.quadezo.profiview.utils.SupportMethods;

import java.net.URL;

import org.junit.Test;
import org.xml.sax.SAXException;

public class ConfigurationSchemaTest {

    private static final URL SCHEMA = ConfigurationSchemaTest.class.getResource("/resources/profiview.xsd");

    @Test
    public void sampleConfigurationMatchesTheSchema() throws Exception {
        SupportMethods.validateXmlAgainstXsd("config/profiview.xml", SCHEMA);
    }

    @Test
    public void missingSectionOrRequiredAttributeIsRejected() throws Exception {
        String sample = Samples.read("config/profiview.xml");
        // (?s) lets the dot match line breaks, so the whole multi-line section is removed, from
        // its opening tag to the last closing tag.
        assertRejected(sample.replaceAll("(?s)<ALARMMANAGER.*</ALARMMANAGER>", ""));
        assertRejected(sample.replace("address=\"100\"", ""));
    }

    private void assertRejected(String xml) throws Exception {
        try {
            // A normal return means the schema accepted the broken file, and the test fails.
            SupportMethods.validateXmlAgainstXsd(Samples.write(xml), SCHEMA);
            fail("invalid configuration accepted");
        } catch (SAXException expected) {
        }
    }
}
