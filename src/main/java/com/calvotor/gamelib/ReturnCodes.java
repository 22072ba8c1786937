package com.calvotor.gamelib;

public final class ReturnCodes
{
    /**
     * These request codes are matched in onActivityResult. They must stay distinct from one
     * another and from 9001.
     */
    public final static int RC_FACEBOOK             = 11001;
    public final static int RC_VIEW_ACHIEVEMENTS    = 11002;
    public final static int RC_SOCIAL_SHARE         = 11004;
}
