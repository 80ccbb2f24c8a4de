/*
 * Checks ConfigStore's XML reading and writing under Robolectric, using files in the app's files
 * directory. The first test parses hand-written nested groups and checks that each element lands
 * under the group that encloses it. The second builds a group in code, saves it through
 * ConfigStore and reads it back to check typed values.
 */
package xmlconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigStoreTest {
    private final File dir = RuntimeEnvironment.getApplication().getFilesDir();

    @Test
    public void eachGroupEndsAtItsEndTag() throws Exception {
        File file = new File(dir, "nested.xml");
        try (FileWriter w = new FileWriter(file)) {
            // The group sub closes before common, and kw closes before WhiteList. A parser that
            // missed an end tag would put common under sub or WhiteList under kw, and the asserts
            // below catch both.
            w.write("<ContainerGroup name=\"root\">"
                    + "<ContainerGroup name=\"kw\"><ContainerGroup name=\"sub\">"
                    + "<Container name=\"deep\"/></ContainerGroup>"
                    + "<Container name=\"common\"/></ContainerGroup>"
                    + "<Container name=\"WhiteList\"><Item name=\"p\" value=\"h\" type=\"STRING\"/></Container>"
                    + "</ContainerGroup>");
        }
        ConfigNode root = new ConfigStore(new FileSource(file.getPath(), false)).getConfig();

        assertEquals(2, root.getChildren().size());
        ConfigNode kw = (ConfigNode) root.getChildren().get(0);
        assertEquals("kw", kw.getName());
        assertNotNull(kw.findNode("common", null));
        assertNotNull(((ConfigNode) kw.getChildren().get(0)).findNode("deep", null));
        ConfigNode whiteList = (ConfigNode) root.getChildren().get(1);
        assertEquals("h", whiteList.getString("p"));
        assertNull(kw.findNode("WhiteList", null));
    }

    @Test
    public void writtenHexIntegerAndNullValueReadBack() {
        String path = new File(dir, "m/information.xml").getPath();
        ContainerGroup group = new ContainerGroup("g");
        Container model = new Container("bigsoundmodel");
        // Integer.toHexString gives 8000abcd, which is above Integer.MAX_VALUE when read as
        // unsigned. getInt must therefore keep the 32-bit pattern and return the negative int
        // -2147439667, not fail.
        model.addItem(new Item("MagicNumber", "0x" + Integer.toHexString(0x8000abcd), "INTEGER"));
        model.addItem(new Item("Count", "3", "INTEGER"));
        model.addItem(new Item("UserId", null, "STRING"));
        group.addNode(model);
        new ConfigStore(new FileSource(path, true)).save(group);

        ConfigNode read = new ConfigStore(new FileSource(path, false)).getConfig()
                .findNode("bigsoundmodel", null);
        assertEquals(0x8000abcd, read.getInt("MagicNumber"));
        assertEquals(3, read.getInt("Count"));
        // An item that is absent reads as Integer.MIN_VALUE rather than throwing.
        assertEquals(Integer.MIN_VALUE, read.getInt("Missing"));
        // An item saved with a null value reads back as null.
        assertNull(read.getString("UserId"));
    }
}
