/*
 * Value type for a file write failure: a WriteErrorType tag plus a payload used only by two tags,
 * a PathKind for CONFLICT and a path string for MALFORMED_PATH. Tags without a payload are shared
 * as static constants built by of(). equals compares the tag first and then only the payload that
 * tag uses. hashCode mixes all three fields, and payload-free values hash with nulls.
 */
package unnamed;

import java.util.Arrays;

public final class FileWriteError
{
  public static final FileWriteError DISALLOWED_NAME;
  public static final FileWriteError INSUFFICIENT_SPACE;
  public static final FileWriteError NO_WRITE_PERMISSION;
  public static final FileWriteError OPERATION_SUPPRESSED;
  public static final FileWriteError OTHER;
  public static final FileWriteError TEAM_FOLDER;
  public static final FileWriteError TOO_MANY_WRITE_OPERATIONS;
  public PathKind conflict;
  public WriteErrorType errorType;
  public String malformedPath;
  
  static
  {
    NO_WRITE_PERMISSION = of(WriteErrorType.NO_WRITE_PERMISSION);
    INSUFFICIENT_SPACE = of(WriteErrorType.INSUFFICIENT_SPACE);
    DISALLOWED_NAME = of(WriteErrorType.DISALLOWED_NAME);
    TEAM_FOLDER = of(WriteErrorType.TEAM_FOLDER);
    OPERATION_SUPPRESSED = of(WriteErrorType.OPERATION_SUPPRESSED);
    TOO_MANY_WRITE_OPERATIONS = of(WriteErrorType.TOO_MANY_WRITE_OPERATIONS);
    OTHER = of(WriteErrorType.OTHER);
  }
  
  /**
   * Leaves both payload fields null, which is what the tag-only cases expect.
   */
  public static FileWriteError of(WriteErrorType type)
  {
    FileWriteError error = new FileWriteError();
    error.errorType = type;
    return error;
  }
  
  @Override
  public final boolean equals(Object other)
  {
    if (other == this) {
      return true;
    }
    if (other == null) {
      return false;
    }
    if ((other instanceof FileWriteError))
    {
      FileWriteError otherError = (FileWriteError)other;
      if (errorType != otherError.errorType) {
        return false;
      }
      switch (errorType)
      {
      default: 
        return false;
      case CONFLICT: 
        PathKind conflictKind = conflict;
        PathKind otherConflict = otherError.conflict;
        // A CONFLICT value must carry a non-null conflict, since equals is called on it unless
        // both references are the same.
        return (conflictKind == otherConflict) || (conflictKind.equals(otherConflict));
      case MALFORMED_PATH: 
        String path = malformedPath;
        String otherPath = otherError.malformedPath;
        // Two null paths count as equal.
        return (path == otherPath) || ((path != null) && (path.equals(otherPath)));
      case NO_WRITE_PERMISSION:
      case INSUFFICIENT_SPACE:
      case DISALLOWED_NAME:
      case TEAM_FOLDER:
      case OPERATION_SUPPRESSED:
      case TOO_MANY_WRITE_OPERATIONS:
      case OTHER:
        return true;
      }
    }
    return false;
  }
  
  @Override
  public final int hashCode()
  {
    return Arrays.hashCode(new Object[] { errorType, malformedPath, conflict });
  }
  
  @Override
  public final String toString()
  {
    // Text comes from the shared default Formatter.
    return Formatter.DEFAULT.format(this, false);
  }
}
