/*
 * Compares two translation-manager engine trees and records in a merge report which localized
 * properties were modified, removed or added between them. findConflicts stores both engines and
 * the report in fields, then walks the two roots in parallel. findConflictsInEntity matches
 * properties by id and child entities by compareEntityId, recurses into matched children, and
 * hands unmatched subtrees to addTransUnitsOfRemovedEntity or addTransUnitsOfAddedEntity. All
 * private methods read those fields, so findConflicts must run first, and an instance serves one
 * comparison at a time. main loads two archived documents through loadTmgr, prints the report as
 * XML, then imports and exports an XLIFF file.
 */
package com.sap.translation.core.file.internal;

import com.sap.translation.core.doc.ITMgrDocument;
import com.sap.translation.core.doc.ITMgrPropertyInfo;
import com.sap.translation.core.engine.IPropertyInfo;
import com.sap.translation.core.engine.ITMgrEngine;
import com.sap.translation.core.engine.internal.TMgrEngine;
import com.sap.translation.core.file.TMgrMergeReport;
import com.sap.translation.core.xliff.IXliffExporter;
import com.sap.translation.core.xliff.IXliffImporter;
import com.sap.translation.core.xliff.XliffSerializer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class TmgrMergeHelper
{
	/**
	 * Set only by findConflicts; the recursive methods dereference these without checks, so they
	 * must not be called before it.
	 */
	private ITMgrEngine sourceEngine=null;
	private ITMgrEngine targetEngine = null;
	private TMgrMergeReport mergeConflicts = null;
	
	public TmgrMergeHelper()
	{
	}
	
	/**
	 * Overwrites all three fields on every call, so reusing an instance replaces the earlier
	 * engines and report; results are added to the given report in place and nothing is returned.
	 */
	public void findConflicts(ITMgrEngine sourceEngine, ITMgrEngine targetEngine, TMgrMergeReport mergeConflictsReport)
	{
		this.sourceEngine = sourceEngine;
		this.targetEngine = targetEngine;
		mergeConflicts = mergeConflictsReport;
		
		Object srcRoot = sourceEngine.getRoot();
		Object trgRoot = targetEngine.getRoot();
		
		findConflictsInEntity(srcRoot, trgRoot);
	}
	
	
	/**
	 * Each property id is searched linearly in the other array, so cost grows with the product of
	 * the two counts; with duplicate ids only the first match is compared.
	 */
	private void findConflictsInEntity(Object entity_Source, Object entity_Target)
	{
		ITMgrPropertyInfo[] sourceProps = sourceEngine.getLocalizedProperties(entity_Source);
		ITMgrPropertyInfo[] targetProps = targetEngine.getLocalizedProperties(entity_Target);
	
		//STEP 1: in this step we have to find out what translation units are removed or modified from source to target
		for (int i=0; i<sourceProps.length;i++)
		{
			boolean bPropertyFound = false;
			for (int j=0; j<targetProps.length;j++)
			{
				if (sourceProps[i].getId().equals(targetProps[j].getId()))
				{
					bPropertyFound = true;
					String srcVal = sourceProps[i].getValue(entity_Source, null);
					String trgVal = targetProps[j].getValue(entity_Target, null);
					
					// Null values count as empty, so null on one side and "" on the other is not
					// reported.
					if (srcVal==null)
					{
						srcVal="";
					}
					if (trgVal==null)
					{
						trgVal="";
					}
					
					if(!srcVal.equals(trgVal))								  // if the value is not equal,do the checks.
					{
						// normalize "\r\n" line breaks in the target value to "\n" before comparing again
						trgVal=trgVal.replaceAll("\r\n", "\n");
						
						if(!srcVal.equals(trgVal))		// if the value is still not equal, it is a modified case, else only the line breaks differed
						{
							// Example: source "a\nb" against target "a\r\nb" becomes equal after
							// normalizing and is skipped; source "a" against target "b" reports
							// "<source text>: <id>  ( b )" with the normalized target value. Only
							// the target is normalized, so "\r\n" in the source still counts as a
							// change.
							mergeConflicts.addConflict_TransUnitSourceModified(sourceEngine.getText(entity_Source)+": "+sourceProps[i].getId()+"  ( "+trgVal+" )") 	;
						}
					}
						break;//continue with other source property
				}
			}
			// Reached only when no target property has this id; the removal is labelled with the
			// target entity's text.
			if (!bPropertyFound)
			{
				//source property has been removed with this update
				mergeConflicts.addConflict_TransUnitRemoved(targetEngine.getText(entity_Target)+": "+sourceProps[i].getId());
			}
		}
		
		//STEP 2: in this step we have to find out what translation units are added from source to target
		for (int i=0; i<targetProps.length;i++)
		{
			// Only existence is checked here, because values of shared ids were already compared
			// in step 1.
			boolean bPropertyFound = false;
			for (int j=0; j<sourceProps.length;j++)
			{
				if (targetProps[i].getId().equals(sourceProps[j].getId()))
				{
					bPropertyFound = true;
					break;
				}
			}
			if (!bPropertyFound)
			{
				//target property has been added with this update
				mergeConflicts.addConflict_TransUnitAdded(sourceEngine.getText(entity_Source)+": "+targetProps[i].getId());
			}
		}
		
		//STEP 3: recursive call
		Object[] children_source = sourceEngine.getChilden(entity_Source);
		// getChilden may return null; the loop bounds below treat null as zero children.
		Object[] children_target = targetEngine.getChilden(entity_Target);

		//children removed from source to target ?
		for (int i=0; i<(children_source==null?0:children_source.length);i++)
		{
			boolean bChildFound = false;
			for (int j=0; j<(children_target==null?0:children_target.length);j++)
			{
				// Children are paired by compareEntityId rather than by position, so reordering
				// siblings yields no conflicts; only matched pairs are compared recursively.
				if(compareEntityId(children_source[i],sourceEngine,children_target[j], targetEngine)==true)
				{
					bChildFound=true;
					findConflictsInEntity(children_source[i], children_target[j]);
					break;
				}
			}
			// An unmatched source child reports every property of its whole subtree as removed.
			if (!bChildFound)
			{
				//child has been removed from source to target
				addTransUnitsOfRemovedEntity(children_source[i]);
			}
		}
		
		
		//children added from source to target ?
		for (int i=0; i<(children_target==null?0:children_target.length);i++)
		{
			boolean bChildFound = false;
			for (int j=0; j<(children_source==null?0:children_source.length);j++)
			{
				// Same matching with the roles swapped; no recursion here, since matched pairs
				// were already compared in the first loop.
				if(compareEntityId(children_target[i],targetEngine, children_source[j], sourceEngine)==true)
				{
					bChildFound=true;
					break;
				}
			}

			if (!bChildFound)
			{
				//child has been added from source to target
				addTransUnitsOfAddedEntity(children_target[i]);
			}
		}
		
	}//find conflicts
	
	
	/**
	 * Builds a key per side from the entity id (if non-null) followed by the value of its text
	 * property (if present) and compares the strings. Example: id "E1" with text "Sales" gives
	 * "E1Sales"; changing the text changes the key, so such an entity shows up as removed plus
	 * added instead of modified.
	 */
	private boolean compareEntityId(Object srcEntity,ITMgrEngine srcEngine,Object trgEntity,ITMgrEngine trgEngine)
	{
		String srcEntityId="";
		String srcId = srcEngine.getEntityId(srcEntity);
		if (srcId!=null)
		{
			srcEntityId+=srcId;
		}
		
		IPropertyInfo srcPropInfo = srcEngine.getTextPropertyInfo(srcEntity);
		if (srcPropInfo != null)
		{
			srcEntityId+=srcPropInfo.getValue(srcEntity, null);
		}
		
		
		String trgEntityId="";
		String trgId = trgEngine.getEntityId(trgEntity);
		if (trgId!=null)
		{
			trgEntityId+=trgId;
		}
		
		IPropertyInfo trgPropInfo = trgEngine.getTextPropertyInfo(trgEntity);
		if (trgPropInfo != null)
		{
			trgEntityId+=trgPropInfo.getValue(trgEntity, null);
		}
		
		if (srcEntityId.equals(trgEntityId))
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	

	/**
	 * Depth-first walk over the target engine only; getLocalizedProperties is called again on
	 * every loop pass.
	 */
	private void addTransUnitsOfAddedEntity(Object entity)
	{
		for (int i=0;i<targetEngine.getLocalizedProperties(entity).length;i++)
		{
			mergeConflicts.addConflict_TransUnitAdded(targetEngine.getText(entity)+": "+targetEngine.getLocalizedProperties(entity)[i].getId());
		}
		Object[] children = targetEngine.getChilden(entity);
		if (children!=null)
		{
			for (int i=0;i<children.length;i++)
				addTransUnitsOfAddedEntity(children[i]);
		}
		
	}
	
	
	/**
	 * Mirror of addTransUnitsOfAddedEntity, walking the source engine and reporting removals.
	 */
	private void addTransUnitsOfRemovedEntity(Object entity)
	{
		for (int i=0;i<sourceEngine.getLocalizedProperties(entity).length;i++)
		{
			mergeConflicts.addConflict_TransUnitRemoved(sourceEngine.getText(entity)+": "+sourceEngine.getLocalizedProperties(entity)[i].getId());
		}
		Object[] children = sourceEngine.getChilden(entity);
		if (children!=null)
		{
			for (int i=0;i<children.length;i++)
				addTransUnitsOfRemovedEntity(children[i]);
		}
		
	}
	
	
	
	/**
	 * Only IOException is caught; an IllegalArgumentException from loadTmgr ends the run.
	 */
	public static void main(String[] args)
	{
			try
			{
				//create TMgrEngines based on existing TMgrs
				File tmgrFile1 = new File("C:\\TMGR\\testRak1.unv.tmgr");
				ITMgrDocument  tmgrDoc1= loadTmgr(tmgrFile1);
				ITMgrEngine engine1 = new TMgrEngine(tmgrDoc1);
				
				File tmgrFile2 = new File("C:\\TMGR\\testRak2.unv.tmgr");
				ITMgrDocument tmgrDoc2= loadTmgr(tmgrFile2);
				ITMgrEngine engine2 = new TMgrEngine(tmgrDoc2);
				
				
				//Find conflicts
				TMgrMergeReport conflicts = new TMgrMergeReport();
				TmgrMergeHelper merger = new TmgrMergeHelper();
				merger.findConflicts(engine1, engine2, conflicts);
				
				ByteArrayOutputStream byteArr = new ByteArrayOutputStream();
				byteArr=conflicts.toXML();
				String xml = byteArr.toString();
				System.out.println(xml);
				
				
				//Import a Xliff file into a TMgrEngine
				IXliffImporter xliffImporter = XliffSerializer.createXliffImporter();
				File xliffFile = new File("C:\\TMGR\\XLIFF\\testRak1.unv_fr_FR_fr_FR.xliff");
				// Runs after the report was built, so the printed conflicts reflect the documents
				// as loaded, not the imported XLIFF.
				xliffImporter.load(engine2, new FileInputStream(xliffFile),true);
				
				//Export the TMgrEngine into a Xliff file
				IXliffExporter xliffExporter = XliffSerializer.createXliffExporter();
				
				xliffExporter.setTargetLocale(Locale.FRANCE);
				xliffExporter.setSourceLocale(Locale.FRANCE,true);
				xliffExporter.write(engine2.getRootInfo(),new File("C:\\TMGR\\XLIFF\\outXliff.xliff"));
			}
		 catch (IOException e)
		 {
				e.printStackTrace();
		 }
		
	}
	
	
	
	
	/**
	 * Requires summary.xml and outline.xml in the archive and feeds them to TMgrFileReader in that
	 * order, summary before structure; if either entry is absent it throws
	 * IllegalArgumentException naming the file.
	 */
	private static ITMgrDocument loadTmgr(File tmgrFile) throws IOException
	{
		ZipFile zipFile = new ZipFile(tmgrFile);
		FileDocument documentTMgr = null;
		
		try {
			documentTMgr = new FileDocument(tmgrFile);

			//read summary
			TMgrFileReader reader = new TMgrFileReader(documentTMgr);
			ZipEntry entry = zipFile.getEntry("summary.xml");
			if (entry == null)
			{
				throw new IllegalArgumentException("Invalid file: " + tmgrFile);
			}
			reader.readSummary(zipFile.getInputStream(entry),documentTMgr);

			//read structure
			entry = zipFile.getEntry("outline.xml");
			if (entry == null)
			{
				throw new IllegalArgumentException("Invalid file: " + tmgrFile);
			}
			reader.readStructure(zipFile.getInputStream(entry),documentTMgr);
		} finally {
			zipFile.close();
		}
	
		return documentTMgr;
	}
}
