/*
 * Abstract base for ASN.1 objects that write themselves in DER; subclasses supply encoding,
 * equality and hashing.
 */
package org.spongycastle.asn1;

import java.io.IOException;

/**
 * base class for DER objects.
 */
public abstract class DERObject
    extends ASN1Encodable
    implements DERTags
{
    public DERObject toASN1Object()
    {
        return this;
    }

    abstract void encode(DEROutputStream out) throws IOException;

    public abstract boolean equals(Object o);
    public abstract int hashCode();
}
