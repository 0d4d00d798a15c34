/*
 * Function whose behaviour is fixed by opcode. Opcodes 0 and 1 pass the target as a Verifier, the
 * stored argument, and the input as a String to Verifier.d or Verifier.c. Any other opcode passes
 * the target as a Class, the argument, and the input as an Integer to MethodUtils.i.
 */
package unnamed;

import java.util.function.Function;

import org.apache.bcel.verifier.Verifier;
import org.apache.commons.lang3.reflect.MethodUtils;

public final class VerifierFunction implements Function {

   public final int opcode;
   public final Object target;
   public final int argument;

   /**
    * Parameters come in the order argument, opcode, target, which differs from the field order.
    */
   public VerifierFunction(int argument, int opcode, Object target) {
      this.opcode = opcode;
      this.target = target;
      this.argument = argument;
   }

   @Override
   public final Object apply(Object value) {
      int opcode = this.opcode;
      int argument = this.argument;
      Object target = this.target;

      switch (opcode) {
         case 0:
            return Verifier.d((Verifier) target, argument, (String) value);
         case 1:
            return Verifier.c((Verifier) target, argument, (String) value);
         default:
            return MethodUtils.i((Class) target, argument, (Integer) value);
      }
   }


}
