/*
 * A Consumer that writes one setting into a MediaPipe ClassifierOptions builder; the setting is
 * chosen by kind when the object is built.
 */
package unnamed;

import com.google.mediapipe.tasks.components.processors.proto.ClassifierOptionsProto;

import java.util.function.Consumer;

public final class ClassifierOptionsSetter implements Consumer {
   public final int kind;
   public final ClassifierOptionsProto.ClassifierOptions.Builder builder;

   public ClassifierOptionsSetter(ClassifierOptionsProto.ClassifierOptions.Builder builder, int kind) {
      this.kind = kind;
      this.builder = builder;
   }

   @Override
   public final void accept(Object obj) {
      // kind 0 expects a String locale, 1 an Integer max results, and any other value a Float
      // score threshold; an argument of another type throws ClassCastException.
      switch(this.kind) {
      case 0:
         this.builder.setDisplayNamesLocale((String)obj);
         break;
      case 1:
         this.builder.setMaxResults(((Integer)obj).intValue());
         break;
      default:
         this.builder.setScoreThreshold(((Float)obj).floatValue());
      }

   }
}
