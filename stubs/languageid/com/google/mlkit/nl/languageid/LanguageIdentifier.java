// Stand-in for ML Kit's LanguageIdentifier: identifyLanguage hands the text to the optimaize
// language-detector on a background thread and completes a Play services Task with the language
// code, or "und" when the language can't be told, as ML Kit answers. Listeners run on the main thread.
package com.google.mlkit.nl.languageid;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.common.base.Optional;
import com.optimaize.langdetect.LanguageDetector;
import com.optimaize.langdetect.LanguageDetectorBuilder;
import com.optimaize.langdetect.i18n.LdLocale;
import com.optimaize.langdetect.ngram.NgramExtractors;
import com.optimaize.langdetect.profiles.LanguageProfileReader;
import com.optimaize.langdetect.text.CommonTextObjectFactories;

import java.io.IOException;

public class LanguageIdentifier
{
	private static LanguageDetector Detector = null;		///< Built on first use: loading the profiles takes about a second

	public Task<String> identifyLanguage(final String sText)
	{
		final TaskCompletionSource<String> source = new TaskCompletionSource<String>();
		Thread thread = new Thread()
		{
			@Override
			public void run()
			{
				try
				{
					Optional<LdLocale> locale = getDetector().detect(CommonTextObjectFactories.forDetectingShortCleanText().forText(sText));
					// No answer when the detector is not confident enough, for example on very short texts
					source.setResult(locale.isPresent() ? locale.get().getLanguage() : "und");
				}
				catch(Exception ex)
				{
					source.setException(ex);
				}
			}
		};
		thread.start();
		return source.getTask();
	}

	private static synchronized LanguageDetector getDetector() throws IOException
	{
		if(Detector == null)
			Detector = LanguageDetectorBuilder.create(NgramExtractors.standard())
					.withProfiles(new LanguageProfileReader().readAllBuiltIn()).build();
		return Detector;
	}
}
