/*
 * Snapshot of five components read from a CommandHistory, each cast to its concrete type. A field
 * of the wrong type makes the constructor throw ClassCastException, while null fields are copied
 * as null.
 */
package unnamed;

public final class ComponentBundle {
   public final MainParams mainParams;
   public final SessionParams sessionParams;
   public final Connector primaryConnector;
   public final Connector secondaryConnector;
   public final AuxParams auxParams;

   public ComponentBundle(CommandHistory source) {
      this.mainParams = (MainParams)source.mainParams;
      this.sessionParams = (SessionParams)source.sessionParams;
      this.primaryConnector = (Connector)source.primaryConnector;
      this.secondaryConnector = (Connector)source.secondaryConnector;
      this.auxParams = (AuxParams)source.auxParams;
   }
}
