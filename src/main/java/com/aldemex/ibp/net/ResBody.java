/*
 * Abstract base with only a public no-argument constructor and no members.
 */
package com.aldemex.ibp.net;

public abstract class ResBody {

    public ResBody() {}
}
