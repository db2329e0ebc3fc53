// Stand-in for ML Kit language identification (com.google.mlkit:language-id, which no registry here
// serves): only the entry point TTSHelperAndroid calls. The work is done by LanguageIdentifier.
package com.google.mlkit.nl.languageid;

public class LanguageIdentification
{
	public static LanguageIdentifier getClient()
	{
		return new LanguageIdentifier();
	}
}
