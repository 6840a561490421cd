package se.welriro.util;

import org.junit.Test;

import static org.junit.Assert.fail;

/**
 * An object that can't be serialized is refused, not turned into null bytes.
 */
public class ObjectUtilsTest {

	@Test
	public void anObjectThatIsNotSerializableIsRefused() {
		try {
			// Object is not Serializable, so serialize must throw rather than return bytes.
			ObjectUtils.serialize(new Object());
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
