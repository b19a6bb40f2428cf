/*
 * Subclass of IMessage that keeps its own copy of the native pointer. The image setters and
 * getters here never touch that copy, and delete clears both it and the parent's pointer.
 */
package org.ar.rtm.jni;

/**
 * The IImageMessage class.
 */



public class IImageMessage extends IMessage {

  private transient long swigCPtr;
  
 
  protected IImageMessage(long cPtr, boolean cMemoryOwn) {
	super(cPtr, cMemoryOwn);
    swigCPtr = cPtr;
  }

  
  protected static long getCPtr(IImageMessage msg) {
    return (msg == null) ? 0 : msg.swigCPtr;
  }

  
  protected void finalize() {
    delete();
  }

  
  /**
   * Clearing the inherited swigCMemOwn before super.delete makes the parent find it false and zero
   * its pointer instead of throwing, so deleting an image message never raises
   * UnsupportedOperationException.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
      }
      swigCPtr = 0;
    }
    super.delete();
  }
  
  public String getMediaId(){
	  
	  return "";
  }
  public void setWidth(int width){
	
	  
  }
  public void setHeight(int height){
	  
  }
  public void setThumbnail(byte[] thumbnailData, long thumbnailLength){
	  
  }
  public void setThumbnailWidth(int thumbnailWidth){
		  
  }
  public void setThumbnailHeight(int thumbnailHeight){
	  
  }
  public void setFileName(String name){
	  
  }
  public void setSize(long size){
	  
  }
 
  public int getWidth(){
	  
	  return 1;
  }
  public int getHeight(){
	  
	  return 1;
  }
  public byte[] getThumbnailData(){
	  
	  return null;
  }
  public int getThumbnailWidth(){
	  
	  return 1;
  }
  public int getThumbnailHeight(){
	  
	  return 1;
  }
  public long getThumbnailLength(){
	  
	  return 1;
  }
  public String getFileName(){
	  
	  return "";
  }
  public long getSize(){
	  
	  return 1;
  }

 
}
