/*
 * Snapshot of a CopyGroupListener's request data, sequence number and response handler, each cast
 * to its concrete type. A wrong type throws ClassCastException.
 */
package unnamed;

public final class RequestParams {
   public final RequestData requestData;
   public final Integer sequenceNumber;
   public final ResponseHandler responseHandler;

   public RequestParams(CopyGroupListener source) {
      this.requestData = (RequestData)source.requestData;
      this.sequenceNumber = (Integer)source.sequenceNumber;
      this.responseHandler = (ResponseHandler)source.responseHandler;
   }
}
