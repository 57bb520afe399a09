package pt.fraunhofer.smartcompanion.lib.validation;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ValidatorTest {

    @Test
    public void referencesApplyTheirRules() {
        assertTrue(Validator.createValidator(3).validate("maria@example.org"));
        assertFalse(Validator.createValidator(3).validate("maria@"));
        assertTrue(Validator.createValidator(4).validate("+351 912 345 678".replace(" ", "")));
        assertFalse(Validator.createValidator(4).validate("12ab"));
        assertFalse(Validator.createValidator(4).validate(""));
        assertTrue(Validator.createValidator(7).validate(""));
        assertFalse(Validator.createValidator(5).validate("   "));
        assertFalse(Validator.createValidator(5).validate(new String(new char[51]).replace('\0', 'a')));
        assertFalse(Validator.createValidator(2).validate("R2D2"));
        assertNull(Validator.createValidator(-1));
    }
}
