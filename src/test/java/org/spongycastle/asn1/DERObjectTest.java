/*
 * Checks that DER classes load DERObject from the project's own compiled classes, and that a
 * two-element sequence encodes to the expected DER bytes.
 */
package org.spongycastle.asn1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DERObjectTest {
	@Test
	public void derClassesEncodeThroughTheProjectsOwnDERObject() throws Exception {
		assertTrue( DERObject.class.getProtectionDomain().getCodeSource().getLocation().getPath().endsWith( "target/classes/" ) );
		DERSequence sequence = new DERSequence( new ASN1Encodable[] { new DERInteger( 300 ), new DERUTF8String( "hi" ) } );
		// 300 is 0x012c, two content bytes; "hi" is two bytes; each element is 4 bytes with tag
		// and length, so the sequence length is 8.
		assertArrayEquals( new byte[] { 0x30, 0x08, 0x02, 0x02, 0x01, 0x2c, 0x0c, 0x02, 'h', 'i' }, sequence.getEncoded() );
		assertSame( sequence, sequence.toASN1Object() );
	}
}
