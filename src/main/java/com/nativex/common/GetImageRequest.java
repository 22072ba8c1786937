package com.nativex.common;

/**
 * Allows for an image download. This will return a response with a short description of the image and a member variable containing the bitmap.
 *
 */
public class GetImageRequest extends Request {
    public GetImageRequest(String url) {
        // The url is encoded once here, so callers pass it unencoded; an already encoded url would
        // be encoded twice.
        this.setUrl(Utilities.encodeUrl(url));
        this.setRequestType("GetImage");
        this.setHttpAction(HTTP_ACTION.GET);
    }

    @Override
    public void generateRequest() {
        //No parameters are set because it is just a url request

    }

    @Override
    public Response generateResponse() {
        //Loads a GetImageResponse that decodes the downloaded data into a bitmap
        GetImageResponse imageResponse = new GetImageResponse();
        return imageResponse;
    }

    @Override
    public boolean shouldExecute() {
        //Should always execute
        return true;
    }

}
