/*
 * JUnit 3 tests that expect NdcToIdentityUri.ndcToIdentityUri to return null when its first
 * argument is empty or one or two characters long, or when arguments are null. A last test checks
 * that calling length on a null String throws NullPointerException. Each test builds its own
 * mapper, so the tests share no state.
 */
package junitTests;

import com.ibm.annapolis.ndc_mapper.NdcToIdentityUri;

import junit.framework.Assert;
import junit.framework.TestCase;

public class JNdcTest extends TestCase {

	public void testDifferentLengthParameters() {
		NdcToIdentityUri n = new NdcToIdentityUri();
		
		// Lengths zero, one and two are paired with fixed two-digit second and third arguments, so
		// only the first argument's length varies.
		String [] dataSet = {"",  "1", "12"};
		
		for(int i = 0; i < dataSet.length; i++)
		{	
			Assert.assertNull(n.ndcToIdentityUri(dataSet[i], "33", "66"));
		}		
	}
	
	public void testNullParamters()
	{
		NdcToIdentityUri n = new NdcToIdentityUri();
		Assert.assertNotNull(n);
		// Null and empty strings are mixed in these calls, and each call must return null rather
		// than throw.
		Assert.assertNull(n.ndcToIdentityUri(null, "", ""));
		Assert.assertNull(n.ndcToIdentityUri("", null, ""));
		Assert.assertNull(n.ndcToIdentityUri(null, null, null));
	}
	
    public void testNdcNull() {
    	NdcToIdentityUri n = new NdcToIdentityUri();
    
    	if(n.ndcToIdentityUri(null, null, null) != null)
    	{
    		fail("HiThere");
    	}
    }
  
    public void testMethodThatThrowsException() {
        try {
            String nullTest = null;
            int length = nullTest.length(); // Or some other call that raises the expected exception
            fail("Should raise a NullPointerException");
            if (length == 0)  // Uses the otherwise unused variable; never reached.
                return;
        }
        catch (NullPointerException e) {
            // Do nothing, the test passes
        }
    }

}
