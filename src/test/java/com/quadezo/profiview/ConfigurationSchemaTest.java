package com.quadezo.profiview;

import static org.junit.Assert.fail;

import com.quadezo.profiview.utils.SupportMethods;

import java.io.File;
import java.io.FileWriter;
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
        String sample = SupportMethods.getContents(new File("config/profiview.xml"));
        assertRejected(sample.replaceAll("(?s)<ALARMMANAGER.*</ALARMMANAGER>", ""));
        assertRejected(sample.replace("address=\"100\"", ""));
    }

    private void assertRejected(String xml) throws Exception {
        File file = File.createTempFile("profiview", ".xml");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write(xml);
        writer.close();
        try {
            SupportMethods.validateXmlAgainstXsd(file.getPath(), SCHEMA);
            fail("invalid configuration accepted");
        } catch (SAXException expected) {
        }
    }
}
