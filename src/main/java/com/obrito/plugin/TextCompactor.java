package com.obrito.plugin;

import java.util.Arrays;

public abstract class TextCompactor
{
  /**
   * Upper-case alphanumerics, space and the mode terminators.
   */
  public static boolean isAlphaNumSpace( char c)
  {
    return isModeTerminator( c) || ( c == ' ') || ( c >= '0' && c <= '9') || ( c >= 'A' && c <= 'Z');
  }

  public static int countLeadingDigits( CharSequence text, int offset)
  {
    int length = text.length();
    int digitCount = 0;
    if( offset < length)
    {
      char c = text.charAt( offset);
      while( isDigit( c) && offset < length)
      {
        digitCount++;
        offset++;
        if( offset < length)
        {
          c = text.charAt( offset);
        }
      }
    }
    return digitCount;
  }

  /**
   * Encodes the text, switching between the six modes as the look-ahead suggests, and pads the
   * result up to the capacity of the symbol.
   */
  public static String encode( String text, EncodeHint hint, SizeLimit minSize, SizeLimit maxSize)
  {
    ModeEncoder[] encoders = { new AsciiEncoder(), new UpperAlnumEncoder(), new LowerAlnumEncoder(),
                               new TerminatedAlnumEncoder(), new UpperPrintableEncoder(), new ByteEncoder()};
    int mode = 0;
    EncodingState state = new EncodingState( text);
    state.setHint( hint);
    state.setSizeLimits( minSize, maxSize);
    // Macro 05 and macro 06 messages ("[)>" RS "05" GS ... RS EOT) are written as one codeword
    // without their 7-character header and 2-character trailer.
    if( text.startsWith( "[)>\u001E05\u001D") && text.endsWith( "\u001E\u0004"))
    {
      state.writeCodeword( '\u00ec');
      state.setTrailingSkip( 2);
      state.position += 7;
    }
    else if( text.startsWith( "[)>\u001E06\u001D") && text.endsWith( "\u001E\u0004"))
    {
      state.writeCodeword( '\u00ed');
      state.setTrailingSkip( 2);
      state.position += 7;
    }
    while( state.hasMoreCharacters())
    {
      encoders[ mode].encode( state);
      if( state.getNewMode() >= 0)
      {
        mode = state.getNewMode();
        state.resetNewMode();
      }
    }
    int count = state.getCodewordCount();
    state.updateSymbolInfo();
    int capacity = state.getSymbolInfo().getDataCapacity();
    if( count < capacity && mode != 0 && mode != 5)
    {
      state.writeCodeword( '\u00fe');
    }
    StringBuilder codewords = state.getCodewords();
    if( codewords.length() < capacity)
    {
      codewords.append( '\u0081');
    }
    while( codewords.length() < capacity)
    {
      codewords.append( shiftChar( '\u0081', codewords.length() + 1));
    }
    return state.getCodewords().toString();
  }

  public static int updateCosts( float[] costs, int[] costInts, int leastSize, byte[] costBits)
  {
    Arrays.fill( costBits, ( byte) 0);
    for( int i = 0; i < 6; i++)
    {
      double ceil = Math.ceil( costs[ i]);
      int cost = costInts[ i] = ( int) ceil;
      if( leastSize > cost)
      {
        Arrays.fill( costBits, ( byte) 0);
        leastSize = cost;
      }
      if( leastSize == cost)
      {
        costBits[ i]++;
      }
    }
    return leastSize;
  }

  public static int sumCounts( byte[] costCount)
  {
    int sum = 0;
    for( int i = 0; i < 6; i++)
    {
      sum += costCount[ i];
    }
    return sum;
  }

  public static void throwIllegalCharacter( char c)
  {
    String hex = Integer.toHexString( c);
    String paddedHex = "0000".substring( 0, 4 - hex.length()) + hex;
    throw new IllegalArgumentException( "" + c + "" + paddedHex + "");
  }

  /**
   * @param text      Text.
   * @param offset    Offset.
   * @param startMode Mode currently in use.
   * @return Mode to continue with.
   */
  public static int chooseMode( CharSequence text, int offset, int startMode)
  {
    if( offset >= text.length())
    {
      return startMode; // nothing to do
    }

    float[] costs;
    if( startMode == 0)
    {
      costs = new float[]{ 0.0F, 1.0F, 1.0F, 1.0F, 1.0F, 1.25F};
    }
    else
    {
      costs = new float[]{ 1.0F, 2.0F, 2.0F, 2.0F, 2.0F, 2.25F};
      costs[ startMode] = 0.0F;
    }

    int index = 0;
    while( true)
    {
      if( offset + index == text.length())
      {
        byte[] costsB = new byte[ 6];
        int[] costsI = new int[ 6];
        int mSize = updateCosts( costs, costsI, Integer.MAX_VALUE, costsB);
        int bitSum = sumCounts( costsB);
        if( costsI[ 0] == mSize)
        {
          return 0;
        }
        if( bitSum == 1 && costsB[ 5] > 0)
        {
          return 5;
        }
        if( bitSum == 1 && costsB[ 4] > 0)
        {
          return 4;
        }
        if( bitSum == 1 && costsB[ 2] > 0)
        {
          return 2;
        }
        if( bitSum == 1 && costsB[ 3] > 0)
        {
          return 3;
        }
        return 1;
      }

      char c = text.charAt( offset + index);
      index++;
      if( isDigit( c))
      {
        costs[ 0] = ( float) ( costs[ 0] + 0.5);
      }
      else if( isExtendedLatin( c))
      {
        costs[ 0] = ( int) Math.ceil( costs[ 0]) + 2.0F;
      }
      else
      {
        costs[ 0] = ( int) Math.ceil( costs[ 0]) + 1.0F;
      }

      if( isUpperAlnumSpace( c))
      {
        costs[ 1] += 0.6666667F;
      }
      else if( isExtendedLatin( c))
      {
        costs[ 1] += 2.6666667F;
      }
      else
      {
        costs[ 1] += 1.3333334F;
      }

      if( isLowerAlnumSpace( c))
      {
        costs[ 2] += 0.6666667F;
      }
      else if( isExtendedLatin( c))
      {
        costs[ 2] += 2.6666667F;
      }
      else
      {
        costs[ 2] += 1.3333334F;
      }

      if( isAlphaNumSpace( c))
      {
        costs[ 3] += 0.6666667F;
      }
      else if( isExtendedLatin( c))
      {
        costs[ 3] += 4.3333335F;
      }
      else
      {
        costs[ 3] += 3.3333333F;
      }

      if( isUpperPrintable( c))
      {
        costs[ 4] += 0.75F;
      }
      else if( isExtendedLatin( c))
      {
        costs[ 4] += 4.25F;
      }
      else
      {
        costs[ 4] += 3.25F;
      }

      if( isReserved( c))
      {
        costs[ 5] += 4.0F;
      }
      else
      {
        costs[ 5] += 1.0F;
      }

      if( index >= 4)
      {
        int[] costsI = new int[ 6];
        byte[] costsB = new byte[ 6];
        updateCosts( costs, costsI, Integer.MAX_VALUE, costsB);
        int bitSum = sumCounts( costsB);

        if( costsI[ 0] < costsI[ 5] && costsI[ 0] < costsI[ 1] && costsI[ 0] < costsI[ 2] && costsI[ 0] < costsI[ 3] && costsI[ 0] < costsI[ 4])
        {
          return 0;
        }

        if( costsI[ 5] < costsI[ 0] || ( costsB[ 1] + costsB[ 2] + costsB[ 3] + costsB[ 4]) == 0)
        {
          return 5;
        }
        if( bitSum == 1 && costsB[ 4] > 0)
        {
          return 4;
        }
        if( bitSum == 1 && costsB[ 2] > 0)
        {
          return 2;
        }
        if( bitSum == 1 && costsB[ 3] > 0)
        {
          return 3;
        }
        if( costsI[ 1] + 1 < costsI[ 0] &&
              costsI[ 1] + 1 < costsI[ 5] &&
              costsI[ 1] + 1 < costsI[ 4] && costsI[ 1] + 1 < costsI[ 2])
        {
          if( costsI[ 1] < costsI[ 3])
          {
            return 1;
          }
          if( costsI[ 1] == costsI[ 3])
          {
            // look ahead for a terminator before the alphanumerics end
            for( int i = offset + index + 1; i < text.length(); i++)
            {
              char c2 = text.charAt( i);
              if( isModeTerminator( c2))
              {
                return 3;
              }
              if( !isAlphaNumSpace( c2))
              {
                break;
              }
            }
            return 1;
          }
        }
      }
    }
  }

  /**
   * Padding value derived from the position.
   */
  public static char shiftChar( char baseChar, int shiftedPosition)
  {
    int scrambled = baseChar + ( ( shiftedPosition * 149) % 253 + 1);
    return ( char) ( scrambled > 254 ? scrambled - 254 : scrambled);
  }

  /**
   * digits 0-9
   */
  public static boolean isDigit( char c)
  {
    return ( c >= '0' && c <= '9');
  }

  /**
   * characters 128 to 255
   */
  public static boolean isExtendedLatin( char c)
  {
    return ( c >= ( char) 128 && c <= ( char) 255);
  }

  /**
   * Alphanumerics and spaces excluding a-z for upper only charset
   */
  public static boolean isUpperAlnumSpace( char c)
  {
    return ( c == ' ') || ( c >= '0' && c <= '9') || ( c >= 'A' && c <= 'Z');
  }

  /** range from ' ' to '^' **/
  public static boolean isUpperPrintable( char c)
  {
    return c >= ' ' && c <= '^';
  }

  /**
   * Alphanumerics and spaces excluding A-Z for lower only charset
   */
  public static boolean isLowerAlnumSpace( char c)
  {
    return ( c == ' ') || ( c >= '0' && c <= '9') || ( c >= 'a' && c <= 'z');
  }

  /**
   * No character is treated as reserved.
   */
  public static boolean isReserved( char c)
  {
    return false;
  }

  /**
   * Carriage return, '*' and '>'.
   */
  public static boolean isModeTerminator( char c)
  {
    return c == 13 || c == 42 || c == 62;
  }
}
