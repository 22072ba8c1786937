package hardlight.hladvertisement.mopub;

public final class GoogleAdMob
{
    private static final String TagForChildDirectedTreatment = "tagForChildDirectedTreatment";
    private static final String TagForUnderAgeOfConsent = "tagForUnderAgeOfConsent";

    /**
     * Stores the AdMob tags in the MoPub local extras shared with ad requests.
     */
    public static void Unity_SetTags(boolean isTaggedForChildDirectedTreatment, boolean isTaggedForUnderAgeOfConsent)
    {
        // tagForChildDirectedTreatment
        // tagForUnderAgeOfConsent: Depends on tagForChildDirectedTreatment
        MoPubAdMediator.AddToLocalExtras(TagForChildDirectedTreatment, isTaggedForChildDirectedTreatment);
        if(isTaggedForUnderAgeOfConsent)
        {
            // The under-age tag is stored with the under-age flag,
            // and only when the under-age flag is true.
            MoPubAdMediator.AddToLocalExtras(TagForUnderAgeOfConsent, isTaggedForUnderAgeOfConsent);
        }
    }
}
