package unnamed;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;

/**
 * Lazily yields the pieces of toSplit between separators. Subclasses decide what counts as a
 * separator.
 */
public abstract class DelimitedSegmentIterator extends LookaheadIterator
	{
		public final CharMatcher trimmer;
		public final boolean omitEmpty;

		/**
		 * Max number of things to split into; negative numbers mean unlimited.
		 */
		public int limit;

		/**
		 * The input sequence
		 */
		public final CharSequence toSplit;

		public int offset = 0;

		public DelimitedSegmentIterator(Splitter splitter, CharSequence toSplit)
		{
			this.trimmer = splitter.trimmer;
			this.omitEmpty = splitter.omitEmptyStrings;
			this.limit = splitter.limit;
			this.toSplit = toSplit;
		}

		/**
		 * Returns the first index in {@code toSplit} at or after {@code start} that contains the
		 * separator.
		 */
		public abstract int findSeparator(int start);

		/**
		 * Returns the first index in {@code toSplit} after {@code separatorPosition} that does not
		 * contain a separator. This method is only invoked after a call to {@code findSeparator}
		 * returned a non-{@code -1} value.
		 */
		public abstract int separatorEnd(int separatorPosition);

		@Override
		public final Object computeNext()
		{
			/*
			 * The returned string will be from the end of the last match to the beginning of the next
			 * one. nextStart is the start position of the returned substring, while offset is the place
			 * to start looking for a separator.
			 */
			int nextStart = this.offset;
			// An offset of -1 means the input is used up.
			while (this.offset != -1)
			{
				int start = nextStart;
				int end;
				int separatorPosition = findSeparator(this.offset);
				if (separatorPosition == -1)
				{
					end = this.toSplit.length();
					this.offset = -1;
				}
				else
				{
					end = separatorPosition;
					this.offset = separatorEnd(separatorPosition);
				}
				if (this.offset == nextStart)
				{
					/*
					 * The separator match was empty: the offset is advanced to look for separators beyond
					 * this point, while nextStart stays the same.
					 */
					this.offset++;
					// An empty match at the very end leaves nothing further to scan.
					if (this.offset > this.toSplit.length())
					{
						this.offset = -1;
					}
					continue;
				}

				// Trim matching characters from both ends, without crossing start and end.
				while (start < end && this.trimmer.matches(this.toSplit.charAt(start)))
				{
					start++;
				}
				while (end > start && this.trimmer.matches(this.toSplit.charAt(end - 1)))
				{
					end--;
				}

				if (this.omitEmpty && start == end)
				{
					// Don't include the (unused) separator in next split string.
					nextStart = this.offset;
					continue;
				}

				if (this.limit == 1)
				{
					// The limit has been reached, return the rest of the string as the final item.  This is
					// tested after empty string removal so that empty strings do not count towards the limit.
					end = this.toSplit.length();
					this.offset = -1;
					// Since we may have changed the end, we need to trim it again.
					while (end > start && this.trimmer.matches(this.toSplit.charAt(end - 1)))
					{
						end--;
					}
				}
				else
				{
					// Each returned piece uses up one unit of the limit. A negative limit never
					// reaches 1, so it stays unlimited. With limit 2, "a,b,c" yields "a" and then
					// "b,c".
					this.limit--;
				}

				return this.toSplit.subSequence(start, end).toString();
			}
			// Once the input is used up, the iterator is marked DONE and the returned null is not
			// an element.
			this.state = crescendoSettings.DONE;
			return null;
		}
	}
