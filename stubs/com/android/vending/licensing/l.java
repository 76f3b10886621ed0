// Stand-in for the licensing library's obfuscated callback interface: a allow, b don't allow, c error.
package com.android.vending.licensing;

public interface l
{
	void a();

	void b();

	void c();
}
