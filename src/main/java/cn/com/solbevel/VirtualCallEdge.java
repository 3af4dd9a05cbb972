/*
 * Represents one candidate target of a virtual call as a resolution target, together with the size
 * of its candidate family and its position in it. Equality and hashing use only the call site and
 * target, so edges that differ only in family data or priority are equal and collapse in
 * hash-based sets.
 */
package cn.com.solbevel;

import com.alibaba.fastjson.annotation.JSONType;

/**
 * fastjson serializes only the properties listed in includes.
 */
@JSONType(
   includes = {"callSite", "target", "confidence", "familySize", "familyIndex"}
)
public class VirtualCallEdge implements ResolutionTarget {
   private FunctionCall callSite;
   private FunctionDescriptor target;
   // Returned unchanged by getPriority.
   private IssueType language;
   private int familySize;
   private int familyIndex;

   // Used with the setters. Unlike the full constructor, this leaves familyIndex at 0.
   public VirtualCallEdge() {
   }

   public void setCallSite(FunctionCall callSite) {
      this.callSite = callSite;
   }

   public void setTarget(FunctionDescriptor target) {
      this.target = target;
   }

   public void setLanguage(IssueType language) {
      this.language = language;
   }

   public void setFamilySize(int familySize) {
      this.familySize = familySize;
   }

   public VirtualCallEdge(FunctionCall callSite, FunctionDescriptor target, int familySize, IssueType language) {
      // -1 marks an edge not yet numbered; setFamilyIndex assigns the position after sorting.
      this.familyIndex = -1;
      this.callSite = callSite;
      this.target = target;
      this.language = language;
      this.familySize = familySize;
   }

   public void setFamilyIndex(int familyIndex) {
      this.familyIndex = familyIndex;
   }

   @Override
   @Marker2
   public int getStartIndex() {
      return this.familySize;
   }

   @Override
   @Marker2
   public int getEndIndex() {
      return this.familyIndex;
   }

   @Override
   public FunctionCall getContext() {
      return this.callSite;
   }

   @Override
   public FunctionDescriptor getMethod() {
      return this.target;
   }

   // The edge's source is the function that encloses the call site, so the call site must have a
   // root function.
   @Override
   public Edge getLink() {
      // A new edge object is built on every call.
      return new CallEdge(this.callSite.getRoot().resolveFunMeta(), this.target);
   }

   @Override
   public ValueHolderNode getScope() {
      // Virtual edges carry no value holder scope, and the kind and entry flag below are fixed as
      // well.
      return null;
   }

   @Override
   public String getKind() {
      return "virtual";
   }

   @Override
   public boolean isEntry() {
      return false;
   }

   @Override
   public IssueType getPriority() {
      return this.language;
   }

   @Override
   public boolean equals(Object obj) {
      if(this == obj) {
         return true;
      } else if(obj != null && this.getClass() == obj.getClass()) {
         VirtualCallEdge other = (VirtualCallEdge)obj;
         // Both callSite and target must be non-null before equals or hashCode is used.
         return this.callSite.equals(other.callSite) && this.target.equals(other.target);
      } else {
         return false;
      }
   }

   @Override
   public int hashCode() {
      return 29 * this.callSite.hashCode() + this.target.hashCode();
   }
}
